/*
 * Describes one picture entry, combining fields parsed from server JSON with per-picture progress
 * kept in a small binary file named from the origin string through SdkCache. The JSON constructor
 * calls read, so saved progress, preview, oldpreview and price replace the JSON values. save and
 * read must write and read the same fields in the same order. cacheIpi downloads the origin image
 * once and persists the cached flag through save. toJSON hands a flat snapshot to callers as text.
 */
package org.cocos2dx.cpp.mysqlite;

import com.android.common.SdkCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * @function:SQLiteData
 */
public class SQLiteData implements Serializable {
    public static final long seriaVersionUID = 123456789012345L;

    private String grade;//等级
    private String preview;//预览图地址
    private String oldpreview;
    private String origin;//原图地址
    private String price;//价格
    private boolean iscomplete;// 是否完成
    private String content;//颜色内容
    private int gridSize;//格子数量
    private int completetime;//完成时间

    private String BInfo;//描述
    private String topBGImg;//图片地址
    private String BGColor;//前面背景色、标题颜色
    private int oldcompletetime;
    private int drawedSize;//最近一次在游戏页面退出时已绘制的格子
    private boolean drawing;//是否正在绘制？
    /**
     * Becomes true after the origin download succeeds and is persisted, so the download is not
     * repeated.
     */
    private boolean cached;

    public void save() {
        try {
            if(origin != null) {
                // The file name is "SQLiteData" plus origin, so entries with the same origin share
                // one file; nothing is saved when origin is null.
                FileOutputStream fileOutputStream = new FileOutputStream(SdkCache.cache().makeName("SQLiteData" + origin, false));
                DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                dataOutputStream.writeBoolean(iscomplete);
                dataOutputStream.writeBoolean(drawing);
                dataOutputStream.writeBoolean(cached);
                dataOutputStream.writeInt(completetime);
                dataOutputStream.writeInt(oldcompletetime);
                dataOutputStream.writeInt(drawedSize);
                // writeUTF cannot take null, so a null preview is stored as an empty string and
                // comes back from read as "" rather than null.
                dataOutputStream.writeUTF(preview == null ? "" : preview);
                dataOutputStream.writeUTF(oldpreview == null ? "" : oldpreview);
                dataOutputStream.writeUTF(price);
                dataOutputStream.flush();
                fileOutputStream.flush();
                // Forces the bytes to storage before closing, so a crash right after save does not
                // lose them.
                fileOutputStream.getFD().sync();
                dataOutputStream.close();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // On any failure the error is only printed; the caller is not told and the file may be
            // incomplete.
            e.printStackTrace();
        }
    }

    /**
     * The read order must match save exactly: three booleans, three ints, then three UTF strings.
     */
    public void read(){
        try {
            if(origin != null) {
                File file = new File(SdkCache.cache().makeName("SQLiteData" + origin, false));
                // With no file, every field keeps the value the constructor set.
                if(file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                    iscomplete = dataInputStream.readBoolean();
                    drawing = dataInputStream.readBoolean();
                    cached = dataInputStream.readBoolean();
                    completetime = dataInputStream.readInt();
                    oldcompletetime = dataInputStream.readInt();
                    drawedSize = dataInputStream.readInt();
                    preview = dataInputStream.readUTF();
                    oldpreview = dataInputStream.readUTF();
                    price = dataInputStream.readUTF();
                    dataInputStream.close();
                    fileInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public SQLiteData(String grade, JSONObject jsonObject) {
        this.grade = grade;
        origin = jsonObject.optString("origin");
        price = jsonObject.optString("price");
        preview = jsonObject.optString("preview");
        // oldpreview starts equal to the JSON preview; read may then replace both with saved
        // values.
        oldpreview = preview;
        // optInt yields 0 when "size" is missing.
        gridSize = jsonObject.optInt("size");
        BInfo = jsonObject.optString("BInfo");
        topBGImg = jsonObject.optString("topBGImg");
        BGColor = jsonObject.optString("BGColor");
        read();
    }

    public boolean isDrawing() {
        return drawing;
    }

    /**
     * Setters change only memory; the value reaches the file only on the next save.
     */
    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public void cacheIpi(){
        // Downloads only when not yet cached, the origin starts with "http" and SdkCache is not
        // already loading it; origin must be non-null here.
        if(!cached &&origin.startsWith("http") && !SdkCache.cache().isLoading(origin)) {
            SdkCache.cache().cacheUrl(0, origin, false, new SdkCache.CacheCallback(){
                @Override
                public void onSuccess(int id, String filename) {
                    // Setting the flag and then saving makes it survive a restart; on failure
                    // cached stays false, so a later call retries.
                    cached = true;
                    save();
                }

                @Override
                public void onFailure(int id) {

                }
            });
        }
    }

    public String toJSON(){
        // Builds the JSON text by hand, with strings quoted and booleans and ints bare; grade goes
        // under the key "gradle", which readers must use.
        return new StringBuffer().append("{\"gradle\":\"").append(grade).append("\",")
                .append("\"price\":\"").append(price).append("\",")
                .append("\"origin\":\"").append(origin).append("\",")
                .append("\"preview\":\"").append(preview).append("\",")
                .append("\"iscomplete\":").append(iscomplete).append(",")
                .append("\"preview\":\"").append(preview).append("\",")
                .append("\"completetime\":").append(completetime).append(",")
                .append("\"drawedSize\":").append(drawedSize).append(",")
                .append("\"drawing\":").append(drawing).append("}").toString();
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Sets fields directly and does not call read, so no saved state is loaded and BInfo, topBGImg
     * and BGColor stay null.
     */
    public SQLiteData(String grade, String preview, String oldpreview, String origin,
                      String price, boolean iscomplete, String content, int completetime, int gridSize) {
        this.grade = grade;
        this.preview = preview;
        this.oldpreview = oldpreview;
        this.origin = origin;
        this.price = price;
        this.iscomplete = iscomplete;
        this.content = content;
        this.gridSize = gridSize;
        this.completetime = completetime;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPreview() {
        return preview;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isComplete() {
        return iscomplete;
    }

    public String getContent() {
        return content;
    }

    public String getOldpreview() {
        return oldpreview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setOldpreview(String oldpreview) {
        this.oldpreview = oldpreview;
    }

    public String getBInfo() {
        return BInfo;
    }

    public String getTopBGImg() {
        return topBGImg;
    }

    public void setTopBGImg(String topBGImg) {
        this.topBGImg = topBGImg;
    }

    public String getBGColor() {
        return BGColor;
    }

    public void setBGColor(String BGColor) {
        this.BGColor = BGColor;
    }

    public void setIscomplete(boolean iscomplete) {
        this.iscomplete = iscomplete;
    }

    public int getOldcompletetime() {
        return oldcompletetime;
    }

    public int getCompletetime() {
        return completetime;
    }

    public void setCompletetime(int completetime) {
        this.completetime = completetime;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setDrawedSize(int drawedSize) {
        this.drawedSize = drawedSize;
    }

    public int getDrawedSize() {
        return drawedSize;
    }
}
