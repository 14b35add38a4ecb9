/*
 * Shows one licensed picture in a fragment, built from four strings in its arguments: the picture
 * URL, author, name and license. The layout is inflated without attaching it to the container, and
 * its LicenseImageView gets the license info first, then the URL for loading. Scale code 3 selects
 * FIT_CENTER.
 */
package com.beldario.appid1585.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1585.R;

public class GalleryFragment extends Fragment {
    LicenseImageView licenseImageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments; getArguments() returns null otherwise and
        // the next line fails.
        Bundle bundle = getArguments();
        String picUrl = bundle.getString("pic_url");
        String picAuthor = bundle.getString("pic_author");
        String picName = bundle.getString("pic_name");
        String picLicense = bundle.getString("pic_license");

        View mainView = inflater.inflate(R.layout.gallery_fragment,container,false);
        licenseImageView = (LicenseImageView) mainView.findViewById(R.id.gallery_fragment_image);
        licenseImageView.setLicenseInfo(picAuthor,picName,picLicense);
        licenseImageView.setImageByUrl(picUrl);
        licenseImageView.setImageScaleType(3);

        return mainView;
    }
}
