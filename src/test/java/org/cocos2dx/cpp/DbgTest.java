package org.cocos2dx.cpp;
import android.content.Intent;
import android.view.*;
import android.widget.ListView;
import com.pixelArt.org.R;
import org.cocos2dx.cpp.myactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import catalog.CatalogServer;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test public void t() throws Exception {
        CatalogServer.start(); Robo.resetLoader();
        MainActivity main = Robo.launch(MainActivity.class, new Intent(Robo.app(), MainActivity.class));
        ListView list = main.findViewById(R.id.challenge_listview);
        Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Robo.idle(1000);
        System.out.println("children " + list.getChildCount() + " h=" + list.getHeight() + " shown " + list.isShown());
        dump(main.getWindow().getDecorView(), "");
    }
    void dump(View v, String p) { System.out.println(p + v.getClass().getSimpleName() + " " + v.getWidth()+"x"+v.getHeight() + " vis=" + v.getVisibility()); if (v instanceof ViewGroup) for (int i=0;i<((ViewGroup)v).getChildCount();i++) dump(((ViewGroup)v).getChildAt(i), p+"  "); }
}
