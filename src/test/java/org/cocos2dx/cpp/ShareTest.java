/*
 * Exercises the share screen for a finished picture: its preview, points and time, saving to the
 * gallery, sharing through a chooser with a content URI, closing with continue, removing the
 * watermark through the reward dialog, and a save that fails when no picture file exists. share()
 * prepares the picture's saved progress, its recorded time and its PNG at the save path before
 * launching the screen, and each test destroys its screens afterwards.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import catalog.CatalogServer;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.cocos2dx.cpp.Robo.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void closeScreens() {
        Robo.destroyAll();
    }

    private ShareActivity share() throws Exception {
        // The shared loader is reset so that catalog state left by other tests does not leak into
        // the screen.
        Robo.resetLoader();
        SQLiteData item = picture("pic2_1");
        item.setDrawedSize(256);
        // saved as the colouring screen leaves it, so the catalog's copy agrees
        item.save();
        // The time stored under the picture name is shown on the screen as "00:04".
        SpUtil.putLong(app(), "pic2_1", 5);
        File saved = new File(Tools.getSavePath() + Tools.getFileName() + "/pic2_1.png");
        // Files.write creates no directories, so the save folder is made first.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), CatalogServer.png(0xFF4FC3F7, 512));
        // The screen receives the picture as "arraylistitem" and "complete" set to true.
        ShareActivity share = launch(ShareActivity.class, new Intent(app(), ShareActivity.class).putExtra("arraylistitem", item).putExtra("complete", true));
        idle(100);
        return share;
    }

    @Test
    public void shareScreenShowsSavesAndSharesThePicture() throws Exception {
        ShareActivity share = share();
        assertNotNull(((ImageView) share.findViewById(R.id.share_iv)).getDrawable());
        // The points shown are the drawn size saved above, 256.
        assertEquals("256", ((TextView) share.findViewById(R.id.sharing_points)).getText().toString());
        assertEquals("00:04", ((TextView) share.findViewById(R.id.share_time)).getText().toString());

        // With write permission granted, download saves at once instead of asking for it.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.download).performClick();
        assertEquals(app().getString(R.string.save_picture_ok), ShadowToast.getTextOfLatestToast());
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PixelArt");
        // Exactly one file lands in Pictures/PixelArt.
        assertEquals(1, gallery.listFiles().length);

        share.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI whose authority is the
        // app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app().getPackageName(), uri.getAuthority());

        share.findViewById(R.id.action_continue).performClick();
        // Continue closes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void watermarkGoesThroughTheRewardDialog() throws Exception {
        ShareActivity share = share();
        // Closing the watermark opens a dialog, and its exit button starts the reward path.
        share.findViewById(R.id.watermark_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit).performClick();
        idle(100);
        // the ad stand-in cannot fill, and the watermark goes anyway
        assertEquals(View.INVISIBLE, share.findViewById(R.id.watermark).getVisibility());
    }

    @Test
    public void savingBeforeThePictureIsWrittenFails() throws Exception {
        Robo.resetLoader();
        // No PNG is written for pic2_2, so saving has nothing to copy and shows the failure toast.
        ShareActivity share = launch(ShareActivity.class, new Intent(app(), ShareActivity.class).putExtra("arraylistitem", picture("pic2_2")).putExtra("complete", true));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.download).performClick();
        assertEquals(app().getString(R.string.save__picture_fail), ShadowToast.getTextOfLatestToast());
    }
}
