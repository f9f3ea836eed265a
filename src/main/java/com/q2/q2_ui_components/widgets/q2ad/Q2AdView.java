package com.q2.q2_ui_components.widgets.q2ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import logging.LogHolder;

/**
 * An image view that shows ads chosen by the presenter. It stays invisible until an image has been
 * fetched successfully.
 */
public class Q2AdView extends AppCompatImageView implements Q2AdContract.View {

    private static final String TAG = "Q2AdView";
    private Context context;
    private Q2AdContract.Presenter presenter;
    private Q2AdModel currentQ2AdModel;

    /**
     * Instantiates a new Q2 ad view.
     *
     * @param context the context
     * @param attrs   attribute set
     */
    public Q2AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        presenter = new Q2AdPresenter(this);
        float density = getResources().getDisplayMetrics().density;

        // fixed minimum height of 84dp
        setMinimumHeight((int) (84 * density));
    }

    @Override
    public void showAd() {
        presenter.showAdsWithHandler();
    }

    @Override
    public void hideAd() {
        presenter.stopAdsAndHandler();
        setVisibility(INVISIBLE);
    }

    @Override
    public void setQ2AdData(ArrayList<Q2AdModel> models) {
        // The presenter is given the unfiltered list first and is then overwritten with the
        // filtered list below. A null models list throws in the loop.
        presenter.initAdDetails(models);

        // keep only the ads that have an image source
        ArrayList<Q2AdModel> filteredAdDetails = new ArrayList<>();

        for (Q2AdModel ad : models) {
            LogHolder.forTag(TAG).log("ad details before filtering :" + ad.imageSrc);
            // check for a null or empty ImageSrc. If its null or empty, dont display any Ads
            if (ad.imageSrc != null && !ad.imageSrc.isEmpty()) {
                filteredAdDetails.add(ad);
                LogHolder.forTag(TAG).log("ad details after filtering :" + ad.imageSrc);
            }
        }

        // If no ad has an image source, an empty list is passed, so nothing is shown.
        presenter.initAdDetails(filteredAdDetails);
    }

    @Override
    public void loadAdDetailsIntoView(final Q2AdModel adToLoad) {
        // check for a null or empty ImageSrc. If its null or empty, dont display any Ads
        if (adToLoad.imageSrc != null && !adToLoad.imageSrc.isEmpty()) {
            // The image is fetched into Picasso's cache before it is shown. The view only becomes
            // visible, and an impression is only sent, once loading has succeeded. Errors are
            // ignored, so a failed ad just stays hidden.
            Picasso.get().load(adToLoad.imageSrc).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    // This is set only on success, so getTargetUrl() throws a NullPointerException
                    // before the first ad has loaded.
                    currentQ2AdModel = adToLoad;
                    Picasso.get()
                            .load(adToLoad.imageSrc)
                            .fit()
                            .into(getImageViewContext());
                    setVisibility(VISIBLE); //Show the ad now that the pic was loaded
                    presenter.sendImpression(); //Send impression for the displayed ad
                }

                @Override
                public void onError(Exception ex) {
                }
            });
        }
    }

    /**
     * Handles an ad view click.
     */
    @Override
    public void click() {
        presenter.sendClickThrough();
    }

    /**
     * Gets image view context.
     *
     * @return the image view context
     */
    public ImageView getImageViewContext() {
        return this;
    }

    /**
     * Gets target url.
     *
     * @return the target url
     */
    public String getTargetUrl() {
        return currentQ2AdModel.targetUrl;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ad rotation when the view leaves the window, so the handler does not keep posting
        // to a detached view.
        presenter.stopAdsAndHandler();
    }
}
