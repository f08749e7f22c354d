package com.galnotra.changepriceandprint3.price.priceprint.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Base of the screens that take a photo of an article: requestCameraPermission() asks for the camera when
 * needed, then lets the camera app write the photo into a file of the app's cache; the photo and the file's
 * path arrive in onImageCatch.
 */
public abstract class ImageCatchActivity extends AppCompatActivity {
    private static final int REQUEST_CAMERA = 2;
    private File photo;
    private final ActivityResultLauncher<Uri> takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> {
        Bitmap bitmap = taken ? BitmapFactory.decodeFile(photo.getPath()) : null;
        if (bitmap != null) {
            onImageCatch(bitmap, photo.getPath());
        }
    });

    /** The photo taken, and the file that holds it. */
    protected abstract void onImageCatch(Bitmap bitmap, String path);

    protected void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void takePhoto() {
        File dir = new File(getCacheDir(), "photos");
        dir.mkdirs();
        photo = new File(dir, "article-" + System.currentTimeMillis() + ".jpg");
        takePicture.launch(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
    }
}
