/*
 * Collects a coupon code and asks the server, through HttpRequester.requestCoupon, to price it for
 * the stored item, TVOD type and payment method. These three values come only from the setters, so
 * the setters must run before the apply button is pressed for the request to carry them. The
 * runtime type of the response body picks the outcome. A UserGroup with a coupon goes to
 * onCouponAppliedToGroup, and a GeneralMedia with a coupon goes to onCouponApplied. Anything else
 * marks the field invalid. An applied coupon shows as a tappable label; tapping it hides the
 * label, empties the field and calls onCouponCleared.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A coupon code, checked by the server for the group or the media price and the payment method;
 * the server answers with the prices after the coupon.
 */
public class CouponWidget extends LinearLayout {

    /**
     * The apply path, the failure path and the label tap all call the listener directly, so it
     * must be set through setWidgetListener before any of them happens.
     */
    public interface CouponListener {
        void onCouponApplied(Coupon coupon, GeneralMediaInfo updatedMedia);

        void onCouponAppliedToGroup(Coupon coupon, UserGroupInfo groupUpdated);

        void onCouponCleared();

        void showError(String error);
    }

    private CouponListener listener;
    /**
     * Holds either a UserGroupInfo or a GeneralMediaInfo, whichever of setUserGroup or
     * setMediaInfo ran last, and is passed unchanged to the coupon request.
     */
    private GeneralMediaInfo item;
    private String tvodType;
    private String paymentMethod;
    private final CustomInputField input;
    private final TextView applied;

    public CouponWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_coupon, this);
        input = findViewById(R.id.coupon_input);
        applied = findViewById(R.id.applied_coupon);
        findViewById(R.id.apply_coupon_bt).setOnClickListener(v -> apply());
        applied.setOnClickListener(v -> {
            applied.setVisibility(GONE);
            input.setText("");
            listener.onCouponCleared();
        });
    }

    private void apply() {
        // A code that is empty after trimming stops here: the required message goes on the field
        // and no request is sent. When the code is present, check also clears an earlier error.
        if (!input.check(!input.value().isEmpty(), R.string.coupon_field_required)) {
            return;
        }
        HttpRequester.requestCoupon(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Object body = response.body();
                // A body with no coupon falls to the invalid-code branch. So does a null body,
                // which Retrofit gives for an error status.
                if (body instanceof UserGroup && ((UserGroup) body).coupon != null) {
                    showApplied(((UserGroup) body).coupon);
                    listener.onCouponAppliedToGroup(((UserGroup) body).coupon, ((UserGroup) body).userGroupInfo);
                } else if (body instanceof GeneralMedia && ((GeneralMedia) body).coupon != null) {
                    showApplied(((GeneralMedia) body).coupon);
                    listener.onCouponApplied(((GeneralMedia) body).coupon, ((GeneralMedia) body).info);
                } else {
                    input.setError(getContext().getString(R.string.coupon_field_invalid));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A cancelled call is not reported, so only real failures reach showError.
                if (!call.isCanceled()) {
                    listener.showError(t.getMessage());
                }
            }
        }, item, tvodType, paymentMethod, input.value());
    }

    /**
     * Only reveals the label; the typed code stays in the field until the label is tapped.
     */
    private void showApplied(Coupon coupon) {
        applied.setText(getContext().getString(R.string.coupon_applied, coupon.code));
        applied.setVisibility(VISIBLE);
    }

    /** An existing subscription paid with a coupon: nothing to type. */
    public void showAppliedCoupon() {
        findViewById(R.id.coupon_form).setVisibility(GONE);
    }

    public void setCouponRequiredError(String error) {
        input.setError(error);
    }

    public void setUserGroup(UserGroupInfo userGroup) {
        item = userGroup;
    }

    public void setMediaInfo(GeneralMediaInfo media) {
        item = media;
    }

    /** The media price ("rental" or "purchase") that the coupon is for. */
    public void setTvodType(String tvodType) {
        this.tvodType = tvodType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setWidgetListener(CouponListener listener) {
        this.listener = listener;
    }

    public void applyTheme(Instance instance) {
        CustomInputField.applyTheme(this, instance);
    }
}
