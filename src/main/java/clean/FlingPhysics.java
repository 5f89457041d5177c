package clean;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingPhysics {

	/**
	 * ln(0.78) / ln(0.9), about 2.358.
	 */
	private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math
			.log(0.9));
	private float physicalCoeff;

	private float scrollFriction = ViewConfiguration.getScrollFriction();

	public FlingPhysics(Context context) {
		// ppi is pixel per inch (160 is the baseline, and usually the default)
		final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		// Example: density 2 gives ppi 320, and a coefficient of about 103,780.
		physicalCoeff = ppi * 386.0878f // g (inch/s^2)
				* 0.84f;
	}

}
