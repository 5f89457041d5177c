/*
 * Holder that shows the ad object carried by an AdItem. Depending on that object's i() result, it
 * fills either the native ad container, with ids passed to the j.a builder chain, or the cleared
 * banner container. It then registers listeners for impression, click and close. A dislike,
 * whether from the dislike image or from the close callback, goes to the AdItem's dislikeListener.
 * After each bind the call-to-action view runs a shake animation that restarts every time it ends.
 */
package clean;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

import org.hulk.mediation.openapi.NativeAdContainer;

public class NativeAdViewHolder extends BaseViewHolder implements View.OnClickListener {

    private FrameLayout bannerContainer;
    private NativeAdContainer adContainer;
    private ImageView dislikeButton;
    private Context context;
    /**
     * Position given at construction and passed to trackAdEvent from both bindObject and the event
     * listener.
     */
    private int position;
    private String source;


    private TextView ctaButton;
    private Animation shakeAnimation;
    private com.pribetix.albumexpert.bean.AdItem adItem;

    private View rootView;
    public NativeAdViewHolder(
            Context context,
                              View itemView,
                              int sl,
                              String source,
                              int position
    ) {
        super(itemView);
        this.context = context;
        this.position = position;
        this.source = source;
        adContainer  = itemView.findViewById(R.id.native_ad_container);
        bannerContainer = itemView.findViewById(R.id.banner_container);
        dislikeButton = (ImageView)itemView.findViewById(R.id.img_juhe_native_dislike);
        ctaButton = (TextView) itemView.findViewById(R.id.call_to_action);
        rootView = itemView;
        // The dislike acts when the finger lifts. Because the listener returns true for every
        // event, the image's normal click handling never runs, so this calls onClick directly.
        dislikeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() ==  MotionEvent.ACTION_UP){
                    onClick(dislikeButton);
                }
                return true;
            }
        });

    }
    public static void trackAdEvent(int position, org.hulk.mediation.openapi.g detailNativeAd, String event, String title, String adId, String subtitle, String buttonText) {
        switch (detailNativeAd.f()) {
            default:
                return;
        }
    }


    /**
     * When i() is true the native container is shown and the banner hidden; otherwise the banner
     * container is cleared and shown, and the native container is hidden.
     */
    private void bindAd(final org.hulk.mediation.openapi.g nativeAd) {

        org.hulk.mediation.openapi.j mediaViewBinder;
        if(nativeAd.i()){
            adContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.GONE);
            mediaViewBinder =
                    new org.hulk.mediation.openapi.j.a(adContainer)
                            .a(R.id.ads_titile)
                            .b(R.id.ads_summary)
                            .d(R.id.ads_icon)
                            .f(R.id.ads_image)
                            .c(R.id.call_to_action)
                            .e(com.pribetix.albumexpert.R.id.ads_choice)
                            .a();
        }else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
             // Clearing the container removes views left by a previous ad when the holder is
             // recycled.
             bannerContainer.removeAllViews();
            mediaViewBinder =
                    new org.hulk.mediation.openapi.j.a(bannerContainer).e(R.id.banner_container).a();
        }
        // The values are captured as finals, so the listener callbacks report what was read at
        // bind time.
        final String title = nativeAd.j();
        final String adId = nativeAd.a();
        final String buttonText = nativeAd.l();
        final String subtitle = nativeAd.k();
        nativeAd.a(mediaViewBinder);
        nativeAd.a(new AdEventListener() {
            @Override
            public void onImpression() {
                trackAdEvent(NativeAdViewHolder.this.position, nativeAd, "ad_impression", title, adId, subtitle, buttonText);
            }

            @Override
            public void onClick() {
                trackAdEvent(NativeAdViewHolder.this.position, nativeAd, "ad_click", title, adId, subtitle, buttonText);
            }

            @Override
            public void onClose() {
                    // Close goes to the same dislike callback as the dislike image. adItem is read
                    // when the callback fires, so a holder rebound to another AdItem reports the
                    // newer one.
                    if(null != adItem && null != adItem.dislikeListener) {
                        adItem.dislikeListener.onDislike(adItem);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.img_juhe_native_dislike){
            if(null != adItem && null != adItem.dislikeListener) {
                adItem.dislikeListener.onDislike(adItem);
            }

        }
    }

    @Override
    public void bindObject(Object model) {
        // Models that are not an AdItem, and AdItems without an ad, are ignored, so the holder
        // keeps its earlier content.
        if(model == null || !(model instanceof com.pribetix.albumexpert.bean.AdItem))
            return;
        adItem = (com.pribetix.albumexpert.bean.AdItem)model;
        if(adItem.nativeAd == null)
            return;
        // Stops the previous shake before shakeView creates a new animation for this bind.
        if(shakeAnimation != null)
            shakeAnimation.cancel();

        final org.hulk.mediation.openapi.g nativeAd = adItem.nativeAd;
        final String title = nativeAd.j();
        final String adId = nativeAd.a();
        final String buttonText = nativeAd.l();
        final String subtitle = nativeAd.k();
        // The ad_show event is sent on every bind, before the ad is attached to the views.
        trackAdEvent(position, adItem.nativeAd,"ad_show", title, adId, subtitle, buttonText);
        bindAd(adItem.nativeAd);
        shakeView(ctaButton, 4.0F, 1000L);

    }
    /**
     * The motion comes from R.anim.shake. onAnimationEnd resets and restarts the same animation,
     * so the shake loops until a later bind cancels it.
     */
    public void shakeView(View v, float magnitude, long durationMillis) {

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.reset();
                animation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        v.startAnimation(shakeAnimation);
    }


}
