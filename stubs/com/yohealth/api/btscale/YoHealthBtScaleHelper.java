/*
 * Stand-in for the YoHealth Bluetooth body-fat scale SDK (com.yohealth.api.btscale
 * .YoHealthBtScaleHelper). The scale is a device; the stand-in plays one. A run says what the
 * scale measures either with setWeighing(...) or with system properties:
 *   yohealth.weight       weight in kg (required; without it nobody steps on the scale)
 *   yohealth.fat, yohealth.muscle, yohealth.water, yohealth.visceralFat   percentages
 *   yohealth.bone         bone mass in kg
 *   yohealth.bmr          basal metabolic rate in kcal
 *   yohealth.factory      the maker name reported by getFactory (default "YoHealth")
 *   yohealth.error        when set, the measurement fails with this message
 * After start(), on the main thread and about half a second later, the listener gets
 * getFactory, one realtimeData and then stableData, with BMI worked out from the weight and the
 * height given to the constructor (0 without a height) and the body age set to the given age.
 * stop() cancels a measurement not yet reported.
 */
package com.yohealth.api.btscale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YoHealthBtScaleHelper {

	private static final long MEASURE_DELAY_MS = 500;

	private static Float setWeight;
	private static float setFat, setMuscle, setWater, setBone, setVisceralFat;
	private static int setBmr;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int height;
	private final int age;
	private final int gender;
	private OnYoWeightListener listener;
	private boolean started;

	private final Runnable measure = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	/**
	 * Callbacks of a measurement. unitType 0 is kg.
	 */
	public interface OnYoWeightListener {
		void stableData(int devicetype, int state, float weight, float bmi, float fatPercentage,
				float musclePercentage, float waterPercentage, float boneMass,
				float visceralFatPercentage, int bodyAge, int bmr);

		void realtimeData(int unitType, float weight);

		void error(String message);

		void getFactory(String factoryName);
	}

	/**
	 * @param height in cm, 0 when unknown
	 * @param age    in years
	 * @param gender as the app stores it
	 */
	public YoHealthBtScaleHelper(Context context, int height, int age, int gender) {
		this.height = height;
		this.age = age;
		this.gender = gender;
	}

	public void setOnYoWeightListener(OnYoWeightListener listener) {
		this.listener = listener;
	}

	public void init() {
		started = false;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(measure);
		handler.postDelayed(measure, MEASURE_DELAY_MS);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(measure);
	}

	/**
	 * Sets what the next measurements report (weight in kg, null to clear); overrides the
	 * system properties.
	 */
	public static synchronized void setWeighing(Float weight, float fatPercentage, float musclePercentage,
			float waterPercentage, float boneMass, float visceralFatPercentage, int bmr) {
		setWeight = weight;
		setFat = fatPercentage;
		setMuscle = musclePercentage;
		setWater = waterPercentage;
		setBone = boneMass;
		setVisceralFat = visceralFatPercentage;
		setBmr = bmr;
	}

	private void report() {
		if (!started || listener == null) {
			return;
		}
		String error = System.getProperty("yohealth.error");
		if (error != null && error.length() > 0) {
			listener.error(error);
			return;
		}
		float weight, fat, muscle, water, bone, visceralFat;
		int bmr;
		synchronized (YoHealthBtScaleHelper.class) {
			if (setWeight != null) {
				weight = setWeight;
				fat = setFat;
				muscle = setMuscle;
				water = setWater;
				bone = setBone;
				visceralFat = setVisceralFat;
				bmr = setBmr;
			} else {
				String w = System.getProperty("yohealth.weight");
				if (w == null || w.length() == 0) {
					return;
				}
				try {
					weight = Float.parseFloat(w);
					fat = floatProperty("yohealth.fat");
					muscle = floatProperty("yohealth.muscle");
					water = floatProperty("yohealth.water");
					bone = floatProperty("yohealth.bone");
					visceralFat = floatProperty("yohealth.visceralFat");
					bmr = (int) floatProperty("yohealth.bmr");
				} catch (NumberFormatException e) {
					listener.error("bad scale setting: " + e.getMessage());
					return;
				}
			}
		}
		float bmi = 0f;
		if (height > 0) {
			float m = height / 100f;
			bmi = Math.round(weight / (m * m) * 10f) / 10f;
		}
		started = false;
		listener.getFactory(System.getProperty("yohealth.factory", "YoHealth"));
		listener.realtimeData(0, weight);
		listener.stableData(0, 0, weight, bmi, fat, muscle, water, bone, visceralFat, age, bmr);
	}

	private static float floatProperty(String key) {
		String v = System.getProperty(key);
		return (v == null || v.length() == 0) ? 0f : Float.parseFloat(v);
	}
}
