/*
 * Only view type 100 yields an ad row: the native_ad layout inflated into a NativeAdViewHolder
 * with the package name and the from value. Any other type makes both methods return null.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;

public class NativeAdFactory {

    private static View createAdView(Context context, ViewGroup parent, int viewType) {
        switch (viewType){
            case 100:
                return LayoutInflater.from(context).inflate(R.layout.native_ad, parent, false);
        }
        return null;
    }

    /**
     * Inflation and holder creation switch on the same type, so a new ad type needs a case in
     * both.
     */
    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType ,String pkg, int from, int to) {
        View v = createAdView(context, parent, viewType);
        switch (viewType){
            case 100:
                return new NativeAdViewHolder(context,v,viewType,pkg, from);
        }
        return null;
    }

}
