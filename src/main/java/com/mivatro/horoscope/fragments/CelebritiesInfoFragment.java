/*
 * Shows the details of one celebrity: name, sign, biography text, birthplace, birth date and a
 * photo that can be tapped to open full screen. newInstance stores a Celeb object as a
 * Serializable argument. onCreateView binds the views and may add an ad, and onActivityCreated
 * reads the Celeb back and fills the views. The photo URL is built from Config.API_BASE and the
 * Celeb's picture name and loaded by CelebritiesAdapter.DownloadImageTask. An ImagePopup shows the
 * image's current drawable when the photo is tapped.
 */
package com.mivatro.horoscope.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.horoscope.Constants;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.CelebritiesAdapter;
import com.mivatro.horoscope.models.Celeb;
import com.mivatro.horoscope.utils.Config;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.orhanobut.logger.Logger;

import java.text.ParseException;

public class CelebritiesInfoFragment extends Fragment {

    private TextView name;
    private TextView sign;
    private ImageView image;
    private TextView info;
    private TextView town;
    private TextView country;
    private TextView birthday;

    /**
     * The Celeb is kept under the key "celebrities", which onActivityCreated uses to read it back.
     */
    public static CelebritiesInfoFragment newInstance(Celeb celebrity){
        Bundle args = new Bundle();
        args.putSerializable("celebrities", celebrity);
        CelebritiesInfoFragment fragment = new CelebritiesInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Celeb celebrity = (Celeb) getArguments().getSerializable("celebrities");
        if (celebrity != null) {
            // Sign ids are 1-based numeric strings, so "3" becomes index 2 in Constants.SIGNS. A
            // value that is not a number throws NumberFormatException.
            int signIndex = Integer.parseInt(celebrity.getSignId()) - 1;
            Logger.d("signIndex", String.valueOf(signIndex));
            name.setText(celebrity.getName());
            sign.setText(Constants.SIGNS[signIndex]);
            // The body is HTML, so Methods.fromHtml turns it into styled text before it is shown.
            info.setText(Methods.fromHtml(celebrity.getBody()));
            // The comma is added to the town so that it reads as "Town," next to the separate
            // country view.
            town.setText(celebrity.getBirthCity() + ",");
            country.setText(celebrity.getBirthCountry());
            // If the birth date cannot be parsed, the stack trace is printed and the birthday view
            // keeps its layout text.
            try {
                birthday.setText(Methods.getDateCelebrities(celebrity.getBirthDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final ImagePopup imagePopup = new ImagePopup(getActivity());
        // With this setting the popup closes when its image is tapped, and the close icon is
        // hidden.
        imagePopup.setImageOnClickClose(true);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setHorizontalFadingEdgeEnabled(true);
        imagePopup.setBackgroundColor(Color.BLACK);

        // The URL is API_BASE plus the fixed path "images/zodiac_ios/celebs/big/" plus the
        // celebrity's picture file name.
        String posterUrl = celebrity != null ? Config.API_BASE.concat("images/zodiac_ios/celebs/big/").concat(celebrity.getPic()) : null;
        new CelebritiesAdapter.DownloadImageTask(image).execute(posterUrl);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup takes whatever drawable the ImageView holds at the moment of the tap,
                // so it reflects how far the download has got.
                imagePopup.initiatePopup(image.getDrawable());
                imagePopup.viewPopup();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_celebrities_info, container, false);

        name = view.findViewById(R.id.name_celeb_info);
        sign = view.findViewById(R.id.sign_celeb_info);
        image = view.findViewById(R.id.celeb_image_info);
        info = view.findViewById(R.id.info);
        town = view.findViewById(R.id.town_celeb_info);
        country = view.findViewById(R.id.country_celeb_info);
        birthday = view.findViewById(R.id.birthday_celeb_info);

        String horoscopeFragment = "chineseHoroscope";
        String string = "chineseHoroscope";
        if (horoscopeFragment.equals(string)) {
            // The ad is added only when the stored "isItUpdatedChinese" value is 0.
            boolean isItUpdated = (SharedPrefs.getInt("isItUpdatedChinese", getActivity()) == 0);
            if (isItUpdated) {
                LinearLayout adContainer = view.findViewById(R.id.adView_celeb_info);
                adContainer.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
            }
        } else {
            boolean isItUpdated = (SharedPrefs.getInt("isItUpdated", getActivity()) == 0);
            if (isItUpdated) {
                LinearLayout adContainer = view.findViewById(R.id.adView_celeb_info);
                adContainer.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
            }
        }
        return view;
    }
}
