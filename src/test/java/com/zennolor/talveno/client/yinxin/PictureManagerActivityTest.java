/*
 * Covers a camera's saved pictures: the grid of its snapshot folder reached from the settings
 * screen, PhotoViewer's drag, pinch and back, and deleting by long press. It also covers
 * ImageFiles' filter of picture file names. Pictures are written into the folder before the
 * screens start, so the grid finds them when it opens.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import stubs.Start;

public class PictureManagerActivityTest extends AppTest {

    /** The settings screen of the camera "Robot", reached from the launcher; taps item there. */
    static Activity fromSettings(int item) throws Exception {
        ContentValues values = new ContentValues();
        values.put("cam_name", "Robot");
        values.put("dev_id", "ABCD-123456-EFGHJ");
        values.put("dev_pwd", "12345678");
        CameraModel.getInstance(RuntimeEnvironment.getApplication()).insertCamera(values);
        ((ListView) Start.launch(3500).findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Start.follow(300).findViewById(item).performClick();
        return Start.follow(500);
    }

    @Test
    public void snapshotsOfTheCameraShowZoomAndDelete() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "panasonic/ABCD-123456-EFGHJ");
        dir.mkdirs();
        for (String name : new String[] {"1.png", "2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // 2000 by 1500 pixel PNGs, so the viewer has a real picture to move and zoom.
                Bitmap.createBitmap(2000, 1500, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity pictures = fromSettings(R.id.picture_me);
        GridView grid = pictures.findViewById(R.id.gridview);
        // Compared as sets, so the grid's order does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("- 1.png", "- 2.png")), new HashSet<String>(Start.texts(grid)));

        grid.performItemClick(null, 0, 0);
        PhotoViewer viewer = (PhotoViewer) Start.follow(500);
        String shown = viewer.getIntent().getStringExtra("imagePath");
        assertEquals(dir, new File(shown).getParentFile());
        // The translation before dragging, so the check below is relative to it.
        float x = value(viewer.imageMatrix, Matrix.MTRANS_X);
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
        // One finger moving from x 100 to 50 shifts the picture 50 to the left.
        touch(viewer, MotionEvent.ACTION_MOVE, 50, 100);
        touch(viewer, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(x - 50, value(viewer.imageMatrix, Matrix.MTRANS_X), 0.01);
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at x 200, with its index 1 packed into the action above
        // ACTION_POINTER_INDEX_SHIFT. Moving the fingers to 50 and 250 doubles their distance from
        // 100 to 200, and the scale reads 2.
        touch(viewer, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(viewer, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2, value(viewer.imageMatrix, Matrix.MSCALE_X), 0.01);
        viewer.findViewById(R.id.btn1).performClick();
        assertEquals(pictures, Start.follow(300));

        // A long press on item 0 opens a confirm dialog. Its positive button deletes the file
        // shown earlier, toasts, and leaves one name in the grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.follow(200);
        assertFalse(new File(shown).exists());
        assertEquals(pictures.getString(R.string.delete_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("- " + dir.list()[0]), Start.texts(grid));
    }

    @Test
    public void aPictureThatCannotBeReadOpensEmpty() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "panasonic/ABCD-123456-EFGHJ");
        dir.mkdirs();
        // An empty file with a picture extension.
        new File(dir, "broken.png").createNewFile();
        GridView grid = fromSettings(R.id.picture_me).findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        PhotoViewer viewer = (PhotoViewer) Start.follow(500);
        // The viewer opens with a null bitmap rather than failing.
        assertNull(viewer.bitmap);
    }

    @Test
    public void onlyJpgPngAndBmpFilesAreListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "any");
        // A directory named folder.png is left out. Extensions match regardless of case, as a.JPG
        // shows, and .txt is excluded.
        new File(dir, "folder.png").mkdirs();
        for (String name : new String[] {"a.JPG", "b.png", "c.bmp", "d.txt"}) {
            new File(dir, name).createNewFile();
        }
        assertEquals(new HashSet<String>(Arrays.asList("a.JPG", "b.png", "c.bmp")),
                new HashSet<String>(Arrays.asList(ImageFiles.listImageFiles(dir.getPath()))));
        // A missing folder gives an empty array, not null.
        assertEquals(0, ImageFiles.listImageFiles(new File(dir, "none").getPath()).length);
    }

    static float value(Matrix matrix, int index) {
        float[] values = new float[9];
        // getValues fills the 3 by 3 matrix row by row, and index is one of the Matrix M
        // constants.
        matrix.getValues(values);
        return values[index];
    }

    /** A touch on the picture with one or two fingers at the given x, y pairs. */
    static void touch(PhotoViewer viewer, int action, float... xy) {
        // One pointer per x, y pair, with ids counting up from 0, so the second finger has id 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Sent to the image view, with precision 1 and the other fields 0.
        viewer.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
