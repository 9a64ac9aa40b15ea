/*
 * Round gauge that shows an aroma channel's remaining oil, or the battery level on battery
 * devices. setOilAmount turns the model into a 0–1 fraction, sets a fill view's height to that
 * share of this view's height and prints the percentage. At 10 % or below it switches to the red
 * waves image and the alternate colours. Non-gateway and gateway devices share the same
 * calculation; a gateway device with no total and no battery instead reads the first remaining
 * value from the local gateway property store.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.R;

public class OilRoundView extends RelativeLayout {
    private final TextView textView;
    private final ImageView imageView;
    private final View amountView;

    public OilRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_oil_round, this);
        textView = findViewById(R.id.text_percent);
        imageView = findViewById(R.id.image_waves);
        amountView = findViewById(R.id.view_amount);
    }

    public void setOilAmount(AromaModel aromaModel) {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        if (!"gw".equals(deviceModel.getMf())) {
            // With no positive total and no battery, nothing is redrawn and the gauge keeps its
            // last values.
            if (aromaModel.total > 0 || deviceModel.isBattery()) {
                // Float division: remainder 30 of total 120 gives 0.25. With total 0 on a battery
                // device the result is NaN or infinity, but the battery line below replaces it.
                float fraction = (float) aromaModel.remainder / aromaModel.total;
                // Overfill is capped, so remainder 150 of total 120 reads as 1.0.
                if (aromaModel.remainder >= aromaModel.total) {
                    fraction = 1.0f;
                }

                if (deviceModel.isBattery()) {
                    // Battery devices ignore the oil values: a battery amount of 8 gives 0.08.
                    fraction = deviceModel.getBatteryAmount() / 100.0f;
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                ViewGroup.LayoutParams amountParams = amountView.getLayoutParams();
                // Uses this view's layout-param height, so the view needs a fixed pixel height; a
                // fraction of 0.25 with a height of 200 px gives a 50 px fill.
                amountParams.height = (int) (layoutParams.height * fraction);
                amountView.setLayoutParams(amountParams);

                // The cast truncates, so 0.999 becomes 99. At 10 or below the waves, fill and
                // background change colour, so 11 % still uses the normal set.
                int amount = (int) (fraction * 100);
                textView.setText(amount + "%");
                // Above 0.84 the waves image is stretched to fill the view; below that it keeps
                // its aspect ratio and is aligned to the end.
                imageView.setScaleType(fraction > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                imageView.setImageResource(amount > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                amountView.setBackgroundColor(amount > 10 ? Color.argb(255, 102, 203, 189) : Color.argb(255, 255, 96, 87));
                setBackgroundColor(amount > 10 ? Color.argb(255, 171, 248, 237) : Color.argb(255, 228, 219, 214));
            }
        } else {
            // Same steps as the non-gateway branch; only the fallback below is specific to gateway
            // devices.
            if (aromaModel.total > 0 || deviceModel.isBattery()) {
                float fraction = (float) aromaModel.remainder / aromaModel.total;
                if (aromaModel.remainder >= aromaModel.total) {
                    fraction = 1.0f;
                }

                if (deviceModel.isBattery()) {
                    fraction = deviceModel.getBatteryAmount() / 100.0f;
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                ViewGroup.LayoutParams amountParams = amountView.getLayoutParams();
                amountParams.height = (int) (layoutParams.height * fraction);
                amountView.setLayoutParams(amountParams);

                int amount = (int) (fraction * 100);
                textView.setText(amount + "%");
                imageView.setScaleType(fraction > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                imageView.setImageResource(amount > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                amountView.setBackgroundColor(amount > 10 ? Color.argb(255, 102, 203, 189) : Color.argb(255, 255, 96, 87));
                setBackgroundColor(amount > 10 ? Color.argb(255, 171, 248, 237) : Color.argb(255, 228, 219, 214));
            } else {
                if (DevicePropertyLocal.getInstance() != null) {
                    if (DevicePropertyLocal.getInstance().getOil() != null && DevicePropertyLocal.getInstance().getOil().remaining != null) {
                        // The first remaining value is used directly as the 0–1 fraction, with no
                        // clamp against a total.
                        float fraction = DevicePropertyLocal.getInstance().getOil().remaining.get(0).floatValue();
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        ViewGroup.LayoutParams amountParams = amountView.getLayoutParams();
                        amountParams.height = (int) (layoutParams.height * fraction);
                        amountView.setLayoutParams(amountParams);

                        int amount = (int) (fraction * 100);
                        textView.setText(amount + "%");
                        imageView.setScaleType(fraction > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                        imageView.setImageResource(amount > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                        amountView.setBackgroundColor(amount > 10 ? Color.argb(255, 102, 203, 189) : Color.argb(255, 255, 96, 87));
                        setBackgroundColor(amount > 10 ? Color.argb(255, 171, 248, 237) : Color.argb(255, 228, 219, 214));
                    }
                }
            }
        }

    }
}
