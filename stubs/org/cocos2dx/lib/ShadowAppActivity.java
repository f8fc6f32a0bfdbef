package org.cocos2dx.lib;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import catalog.CatalogServer;

/**
 * Stand-in for the colouring scene's screenshot under Robolectric (the native scene is a renderer
 * and is not written): capture(path) writes a plain placeholder PNG, a grey 512x512 square, at
 * path. The scene's other natives answer with defaults.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    @Implementation
    protected static void capture(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CatalogServer.png(0xFFB0B0B0, 512));
    }
}
