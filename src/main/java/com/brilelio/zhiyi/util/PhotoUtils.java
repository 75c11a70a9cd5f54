/*
 * Starts the camera, gallery picker and system crop screen with startActivityForResult, and turns
 * image Uris back into bitmaps or file paths. The launch methods only fire intents. Their results
 * arrive in the caller's onActivityResult under the given request codes, so a caller can pass the
 * camera or gallery Uri on to cropImageUri and then read desUri with getBitmapFromUri. getPath
 * resolves a Uri by document authority or by scheme, and every MediaStore lookup goes through
 * getDataColumn.
 */
package com.brilelio.zhiyi.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 拍照、从相册选图、裁剪图片以及读取图片
 */
public class PhotoUtils {

    /**
     * 拍照，照片保存到 imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        // The camera app writes the full-size photo to the EXTRA_OUTPUT Uri, so once the result
        // arrives the caller reads the picture from imageUri, not from the result intent.
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Write permission is needed as well as read, because the camera stores its picture into
        // imageUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0 及以上给相机临时授权 FileProvider 的 Uri
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intentCamera, requestCode);
    }

    /**
     * 从相册选择图片
     */
    public static void openPic(Activity activity, int requestCode) {
        // ACTION_PICK on the external images collection returns the chosen picture's Uri as the
        // data of the result intent.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }

    /**
     * 裁剪图片
     *
     * @param orgUri      原图 Uri
     * @param desUri      裁剪后保存的 Uri
     * @param aspectX     X 方向的比例
     * @param aspectY     Y 方向的比例
     * @param width       裁剪图片的宽
     * @param height      裁剪图片的高
     * @param requestCode 请求码
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY, int width, int height, int requestCode) {
        // This crop action is not part of the public SDK, so whether any app handles it depends on
        // the device.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The crop screen only needs to read the source image here.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX:aspectY fixes the shape of the crop box and outputX/outputY set the pixel size
        // of the saved result. For example, 1, 1, 300, 300 gives a square 300x300 image.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        //裁剪结果写入 desUri，不通过 Intent 返回图片数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // With return-data false the bitmap is not packed into the result intent, where a large
        // image could exceed the binder size limit, so the result is read from desUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取 Uri 对应的图片，读取失败返回 null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            // getBitmap opens the Uri through the ContentResolver and decodes it at full size. Any
            // exception, such as a missing file or undecodable data, becomes null here.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据 Uri 获取图片文件的绝对路径
     */
    public static String getPath(final Context context, final Uri uri) {
        // Storage-access-framework document Uris exist from 4.4 on. They are matched by provider
        // authority, and a document Uri from any other provider falls through to return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id has the form volume:relativePath. For example,
                // primary:DCIM/a.jpg splits into {"primary","DCIM/a.jpg"} and yields
                // externalStorageDir/DCIM/a.jpg. A non-primary volume returns null.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The downloads document id is parsed as a numeric row id, appended to the public
                // downloads content Uri, and looked up for its _data column.
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id is type:rowId. For example, image:42 selects the external
                // images table and queries _id=42.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = MediaStore.MediaColumns._ID + "=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    //查询 MediaStore 的 _data 列（文件路径）
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};
        try {
            // Only the _data column is requested. A null cursor or a result with no rows gives
            // null.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider exposes no _data column, and the
                // finally block still closes the cursor.
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            // Closing in finally releases the cursor on every exit, including the early return
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The three authority checks use a constant's equals, so a Uri with a null authority just
     * gives false.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
