/*
 * Robolectric tests on a 360 by 1600 dp screen that cover the My Works list, the ranking screen,
 * the import of an album picture into an .ipi colouring map, and the private setIpi rewrite of
 * .ipi text. Tests that need the catalog start the local catalog server and reset the loader
 * first. State passes through SQLiteData records, SpUtil and PreData preferences, and the extras
 * of the intents the app starts. Screens opened through Robo are torn down after each test.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.CameraActivity;
import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myactivity.RankingActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import catalog.CatalogServer;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.findAll;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.cocos2dx.cpp.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WorksCameraRankingTest {

    /**
     * JUnit runs this after each test, even one that fails, so the cleanup in Robo.destroyAll is
     * never skipped by a failed assertion.
     */
    @After
    public void closeScreens() {
        Robo.destroyAll();
    }

    @Test
    public void myWorksListsPicturesInProgressAndOpensRanking() throws Exception {
        // The server has to be up before resetLoader, so the loader fetches the sample catalog
        // rather than finding nothing.
        CatalogServer.start();
        Robo.resetLoader();
        // a catalog picture left half coloured
        SQLiteData drawing = Robo.picture("pic1_3");
        drawing.setDrawing(true);
        drawing.save();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_tab_personal).performClick();
        ListView works = main.findViewById(R.id.personal_listview);
        // The count is polled with waitFor instead of a fixed delay, because the adapter is filled
        // some time after the tab opens.
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() == 2);
        idle(500);
        // The first row's grade label shows the "underway" string for the picture that was saved
        // as drawing.
        assertEquals(app().getString(R.string.underway), ((TextView) findAll(works, R.id.listview_item_grade, new java.util.ArrayList<>()).get(0)).getText().toString());
        main.findViewById(R.id.facebook_icon).performClick();
        // The ranking screen is started for a result, and request code 3002 is how the main screen
        // knows the result is from it.
        ShadowActivity.IntentForResult ranking = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RankingActivity.class.getName(), ranking.intent.getComponent().getClassName());
        assertEquals(3002, ranking.requestCode);
    }

    @Test
    public void rankingSavesTheWeekOnBack() {
        // Week 7 is stored first, so the test can tell that going back overwrote it.
        SpUtil.putInt(app(), "weekRank", 7);
        // a score saved with the local catalog goes to the scene once
        SpUtil.putBoolean(app(), "localRankingScore", true);
        RankingActivity ranking = launch(RankingActivity.class, new Intent(app(), RankingActivity.class));
        // The launch itself consumes the flag: it reads false right after creation, even though
        // the default passed here is true.
        assertFalse(SpUtil.getBoolean(app(), "localRankingScore", true));
        idle(2000);
        // Going back stores the scene's week (0 here), sets result code 3001 and finishes the
        // activity.
        ranking.onBackPressed();
        // the scene answers its defaults here
        assertEquals(0, SpUtil.getInt(app(), "weekRank", -1));
        assertEquals(3001, shadowOf(ranking).getResultCode());
        assertTrue(ranking.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureBecomesAnIpiOpenedForColouring() throws Exception {
        PreData.putDB(app(), "guide", true);
        // Granting both permissions up front keeps the camera tab and CameraActivity from stopping
        // at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_tab_camera).performClick();
        idle(500);
        findAll(main.findViewById(R.id.cameraRecyclerView), R.id.gridview_iv, new java.util.ArrayList<>()).get(0).performClick();
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());

        // nextStarted only records the intent, so the camera screen is launched here by the test
        // itself.
        CameraActivity camera = launch(CameraActivity.class, new Intent(app(), CameraActivity.class));
        // no camera here, so no switch between cameras
        assertEquals(android.view.View.GONE, camera.findViewById(R.id.button_remote).getVisibility());
        camera.findViewById(R.id.button_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // 9162 is the request code of the album pick; the result fed back to it names a content
        // URI as the chosen image.
        assertEquals(9162, pick.requestCode);
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        // Once it has an album result, the camera screen starts the crop step, using request code
        // 6709.
        assertEquals(6709, crop.requestCode);

        // the crop screen writes a square picture, half white and half red
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = Bitmap.createBitmap(168, 168, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.WHITE);
        // Clipping to rows 84 to 168 limits the red fill to the lower half, so the 168 px square
        // is half white and half red.
        canvas.clipRect(0, 84, 168, 168);
        canvas.drawColor(Color.RED);
        // The PNG goes to the path the crop intent named as its output, which is where the camera
        // screen reads it back from.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // done converts the cropped picture and starts the colouring screen with it.
        camera.findViewById(R.id.done).performClick();

        Intent colour = nextStarted();
        assertEquals(AppActivity.class.getName(), colour.getComponent().getClassName());
        assertTrue(colour.getBooleanExtra("camera", false));
        SQLiteData item = (SQLiteData) colour.getSerializableExtra("arraylistitem");
        // The record's origin is the path of the .ipi file that was written, read here as text.
        String ipi = new String(Files.readAllBytes(new File(item.getOrigin()).toPath()));
        // 84 x 84 cells of two colours; white pinned to index 0, the other moved past the end
        assertTrue(ipi, ipi.startsWith("84 84\n"));
        assertTrue(ipi, ipi.contains("#FFFFFFFF 0"));
        assertTrue(ipi, ipi.contains("#FFFF0000 1"));
        // The import adds exactly one entry to the "cameraJson" list.
        assertEquals(1, new JSONArray(SpUtil.getString(app(), "cameraJson", null)).length());
        // Imported maps are saved under the "camearIpi/" folder inside the app's save path.
        assertTrue(item.getOrigin().startsWith(Tools.getSavePath() + "camearIpi/"));
    }

    @Test
    public void setIpiFreesIndexZeroForWhite() throws Exception {
        // setIpi is private, so it is reached through reflection; it takes .ipi text and returns
        // the rewritten text.
        Method setIpi = CameraActivity.class.getDeclaredMethod("setIpi", String.class);
        setIpi.setAccessible(true);
        CameraActivity camera = launch(CameraActivity.class, new Intent(app(), CameraActivity.class));
        // black at 0 moves past the last index; white takes 0; the colour count grows by one
        String ipi = (String) setIpi.invoke(camera, "2 2\n0 1\n1 0\nline: 2\n#FF000000 0\n#FFFFFFFF 1");
        assertEquals("2 2\n2 1\n1 2\nline: 3\n#FF000000 2\n#FFFFFFFF 0", ipi);
        // without white, a white entry is added at 0
        ipi = (String) setIpi.invoke(camera, "1 1\n0\nline: 1\n#FF000000 0");
        assertTrue(ipi, ipi.endsWith("#FF000000 1#FFFFFFFF 0"));
        // thirteen colours, white the last: its index 12 is not taken for index 1
        StringBuilder many = new StringBuilder("1 1\n12\nline: 13");
        for (int i = 0; i < 12; i++) {
            // Writes the colours #FF000000 0 through #FF00000B 11, one per line, so that white
            // follows at index 12.
            many.append(String.format("\n#FF0000%02X %d", i, i));
        }
        ipi = (String) setIpi.invoke(camera, many.append("\n#FFFFFFFF 12").toString());
        assertTrue(ipi, ipi.endsWith("\n#FFFFFFFF 0"));
    }
}
