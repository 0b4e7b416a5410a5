/*
 * Declares a view/presenter pair for a head portrait upload. The view is handed its presenter
 * through setPresenter. The presenter declares camera, gallery, Uri-based zoom, output-size,
 * Bundle-based file, activity-result and release calls. Only the outer interface is Serializable;
 * the nested ones do not inherit it.
 */
package com.hc.common.UploadHeadPortrait;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 头像上传接口请求服务
 */
public interface UploadHeadPortraitContract extends Serializable {

    interface UploadHeadPortraitView {

        void setPresenter(UploadHeadPortraitPresenter presenter);
    }

    interface UploadHeadPortraitPresenter {

        void openCamera();


        void openGallery();


        void openPhotoZoom(@NonNull Uri uri);


        void getFile(@NonNull Bundle bundle);

        /**
         * 设置图片大小
         */
        void setImageSize(int outputX, int outputY);


        void saveFile(@NonNull Bundle bundle);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void release();
    }

}
