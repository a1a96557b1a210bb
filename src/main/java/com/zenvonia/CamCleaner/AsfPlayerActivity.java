/*
 * Shows one image full screen, read from the path in the "file" extra. The ImageView is the whole
 * content and no layout file is used.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Opens with a record's "file" and shows its picture: a snapshot's own JPEG, or for a recording
 * the cover picture that the live screen saves next to it (the path with ".jpg" appended), since
 * only the camera maker's library, which can't be had here, decodes the ASF itself.
 */
public class AsfPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView picture = new ImageView(this);
        String file = getIntent().getStringExtra("file");
        if (file != null) {
            // A path that does not end in ".jpg" gets it appended, so "/x/rec.asf" is read as
            // "/x/rec.asf.jpg". If decoding fails, the view stays empty.
            picture.setImageBitmap(BitmapFactory.decodeFile(file.endsWith(".jpg") ? file : file + ".jpg"));
        }
        setContentView(picture);
    }
}
