/*
 * Small working replacement for the EasyPhotos album library, which no registry here serves:
 * the system camera or the system image picker, started from a headless fragment of the
 * calling activity, answering SelectCallback with local file paths. A cancel only reaches the
 * activity's onActivityResult, as RESULT_CANCELED.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class EasyPhotos {
    private static final int REQUEST_CODE = 0x0E9;

    private final Activity activity;
    private final boolean camera;
    private String fileProviderAuthority;
    private int count = 1;

    private EasyPhotos(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** The system picker shows the pictures itself, so the engine is not needed. */
    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        // isShowCamera is ignored too, while EasyPhotos' own album puts a camera entry in its grid
        // when it is true.
        return new EasyPhotos(activity, false);
    }

    public static EasyPhotos createCamera(Activity activity) {
        return new EasyPhotos(activity, true);
    }

    public EasyPhotos setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public EasyPhotos setCount(int count) {
        this.count = count;
        return this;
    }

    public EasyPhotos setPuzzleMenu(boolean shouldShow) {
        // The flag is ignored here; EasyPhotos shows or hides its puzzle menu by it.
        return this;
    }

    public EasyPhotos setCleanMenu(boolean shouldShow) {
        // The flag is ignored here; EasyPhotos shows or hides its clean menu by it.
        return this;
    }

    public void start(SelectCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        fragment.count = count;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "EasyPhotos").commitNow();
        Intent intent;
        if (camera) {
            fragment.cameraFile = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(activity, fileProviderAuthority, fragment.cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ResultFragment extends Fragment {
        SelectCallback callback;
        int count;
        File cameraFile;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || callback == null) {
                return;
            }
            ArrayList<Photo> photos = new ArrayList<>();
            if (cameraFile != null) {
                photos.add(new Photo(cameraFile.getPath()));
            } else if (data != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && uris.size() < count; i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    File file = new File(requireContext().getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
                    try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int len = in.read(buffer); len >= 0; len = in.read(buffer)) {
                            out.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        file.delete();
                        continue;
                    }
                    photos.add(new Photo(file.getPath()));
                }
            }
            if (!photos.isEmpty()) {
                // isOriginal is always false here, whereas EasyPhotos reports whether the user
                // ticked its original-image option.
                callback.onResult(photos, false);
            }
        }
    }
}
