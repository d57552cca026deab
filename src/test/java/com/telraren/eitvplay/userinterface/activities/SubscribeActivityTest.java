/*
 * Robolectric tests of SubscribeActivity against a StubServer started fresh for each test. setUp
 * points HttpRequester at the stub, sends the card-token service (IUGU_ADDR) to the same server
 * under "v1/", and fills the Instance with colours and "iugu" subscription settings. Each test
 * opens the activity with a user, that instance and either a "userGroupId" or a "mediaInfo" extra,
 * fills a form, clicks, pumps the main looper with waitFor, and then checks the views, the latest
 * dialog and the requests the stub recorded. The cases cover plans and payment forms, the terms
 * check, card and server errors, a paid boleto with its slip and a cancellation (with a password
 * and with a quiz), coupons, media rental and purchase, and a failed media payment.
 */
package com.telraren.eitvplay.userinterface.activities;

import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvplay.userinterface.widgets.BankSlipFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    private final StubServer stub = new StubServer();
    /**
     * JUnit builds a new test object for each test, so changes to this Instance, such as a
     * cancellation_quiz, never carry over to another test.
     */
    private final Instance instance = new Instance();
    /**
     * The user comes from the stub's "subscriptions" data; paidBoletoSubscription reuses its
     * payment_info as the payer.
     */
    private final User user = new Gson().fromJson(StubServer.data("subscriptions").get("user"), User.class);

    @Before
    public void setUp() throws Exception {
        String address = stub.start();
        HttpRequester.setServer("test", address);
        // Card tokens are requested from this address, so they appear in the log as "POST
        // /v1/payment_token".
        HttpRequester.IUGU_ADDR = address + "v1/";
        instance.instanceInfo = new InstanceInfo();
        InstanceInfo info = instance.instanceInfo;
        // Each chained assignment gives two fields the same colour.
        info.color_primary_bg = info.color_header_bg = "#1565C0";
        info.color_primary_font = info.color_body_bg = "#FFFFFF";
        info.color_body_font = "#212121";
        info.subscription_type = "iugu";
        info.subscription_public_key = "account";
        info.subscription_currency_symbol = "R$";
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /**
     * Every activity gets the same user and instance plus one extra that chooses what is sold: a
     * user group or a media.
     */
    private SubscribeActivity open(String extra, java.io.Serializable value) {
        Intent intent = new Intent().putExtra("user", user).putExtra("instance", instance).putExtra(extra, value);
        intent.setClassName("com.telraren.powernet", SubscribeActivity.class.getName());
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    private List<String> requests() throws InterruptedException {
        List<String> requests = new ArrayList<>();
        // Drains the queue without waiting and writes each request as "METHOD path body", so tests
        // can search for JSON bodies. Drained requests leave the queue, so a second call sees only
        // newer ones.
        for (RecordedRequest request; (request = stub.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            requests.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
        }
        return requests;
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet; otherwise it reads the message view of
        // the latest dialog, which must be an AlertDialog.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Package-visible because MainActivityTest fills the same card form. The number picks the
     * outcome: "…1111" is accepted and "…1112" is refused by the stub's token service.
     */
    static void fillCard(SubscribeActivity activity, String number) {
        CreditCardFormWidget card = activity.findViewById(R.id.credit_card_form);
        card.getCard_number().setText(number);
        card.getCard_name().setText("Ana Souza");
        ((EditText) card.findViewById(R.id.card_expiration)).setText("12/30");
        ((EditText) card.findViewById(R.id.card_cvv)).setText("123");
    }

    /**
     * Index of the payment-method radio button: 0 is card, 1 is bank slip and 2 is coupon, as the
     * first test shows.
     */
    private static void choose(SubscribeActivity activity, int method) {
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.paymentMethod)).getChildAt(method)).setChecked(true);
    }

    private static int shown(SubscribeActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void groupShowsPaidPlansAndTheFormOfEachPaymentMethod() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        RadioGroup plans = activity.findViewById(R.id.durations_container);
        // The plans arrive asynchronously; the first is checked by default and the card form is
        // shown first.
        waitFor(() -> plans.getChildCount() > 0);
        assertEquals(2, plans.getChildCount());
        assertTrue(((RadioButton) plans.getChildAt(0)).isChecked());
        assertEquals(View.VISIBLE, shown(activity, R.id.credit_card_form));

        choose(activity, 1);
        assertEquals(View.VISIBLE, shown(activity, R.id.bank_slip_form));
        assertEquals(View.GONE, shown(activity, R.id.credit_card_form));

        choose(activity, 2);
        assertEquals(View.VISIBLE, shown(activity, R.id.coupom_widget));
        assertEquals(View.GONE, shown(activity, R.id.bank_slip_form));
        // With the coupon method, the plan list is hidden as well as the other forms.
        assertEquals(View.GONE, shown(activity, R.id.durations_container));
    }

    @Test
    public void settingsOfAGroupWithoutASubscriptionOfferItsPlansAfterTheLastPage() throws Exception {
        // With isUserConfig set and no subscription to the group yet, the plans must still appear,
        // and no request for "page=2" may be made.
        Intent intent = new Intent().putExtra("user", user).putExtra("instance", instance)
                .putExtra("userGroupId", "g1").putExtra("isUserConfig", true);
        intent.setClassName("com.telraren.powernet", SubscribeActivity.class.getName());
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        assertEquals(2, ((RadioGroup) activity.findViewById(R.id.durations_container)).getChildCount());
        String requests = requests().toString();
        assertFalse(requests, requests.contains("page=2"));
    }

    @Test
    public void subscribingWithoutTheTermsSendsNoSubscription() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        fillCard(activity, "4111111111111111");
        activity.findViewById(R.id.subscribe_bt).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.must_accept_terms), dialogMessage());
        String requests = requests().toString();
        // The card is tokenized before the terms are checked, so the token request is made but no
        // subscription is posted.
        assertTrue(requests, requests.contains("POST /v1/payment_token"));
        assertFalse(requests, requests.contains("/subscriptions.json"));
    }

    @Test
    public void cardSubscriptionIsSentAndShownUnpaidWithItsAction() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        fillCard(activity, "4111111111111111");
        ((android.widget.CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
        activity.findViewById(R.id.subscribe_bt).performClick();
        TextView action = activity.findViewById(R.id.subscription_action_bt);
        // The subscription is sent asynchronously; the action button appearing marks its end.
        waitFor(() -> action.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.cancel_signature), action.getText().toString());
        RadioGroup plans = activity.findViewById(R.id.durations_container);
        assertEquals("Premium - monthly (pending)", ((TextView) plans.getChildAt(0)).getText().toString());
        String requests = requests().toString();
        assertTrue(requests, requests.contains("POST /user_groups/g1/subscriptions.json"));
        // The posted body must name the card method and carry a token that starts with "tok_".
        assertTrue(requests, requests.contains("\"payment_method\":\"card\",\"card_token\":\"tok_"));
    }

    @Test
    public void cardRefusedByTheTokenServiceIsShownOnTheNumber() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        // The terms box is left unchecked here because the refusal of the card has to be shown
        // before any terms check: in the dialog and as an error on the number field.
        fillCard(activity, "4111111111111112");
        activity.findViewById(R.id.subscribe_bt).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Number is not a valid card number", dialogMessage());
        assertNotNull(((CreditCardFormWidget) activity.findViewById(R.id.credit_card_form)).getCard_number().getError());
    }

    @Test
    public void serverErrorsLandOnTheirFields() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        choose(activity, 1);
        BankSlipFormWidget slip = activity.findViewById(R.id.bank_slip_form);
        slip.getPayer_name().setText("Ana Souza");
        // The CPF/CNPJ "123" and the zip code "0100" are rejected by the stub, whose errors must
        // land on those two fields while the form stays visible.
        slip.getPayer_cpf_cnpj().setText("123");
        slip.getPayer_street().setText("Rua das Flores");
        slip.getPayer_street_number().setText("12");
        slip.getPayer_district().setText("Centro");
        slip.getPayer_cep().setText("0100");
        slip.getPayer_city().setText("São Paulo");
        slip.getPayer_state_error().setText("SP");
        ((android.widget.CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
        activity.findViewById(R.id.subscribe_bt).performClick();
        waitFor(() -> slip.getPayer_cpf_cnpj().getError() != null);

        assertEquals("is not a valid CPF or CNPJ", slip.getPayer_cpf_cnpj().getError().toString());
        assertEquals("is not a valid zip code", slip.getPayer_cep().getError().toString());
        assertEquals(View.VISIBLE, shown(activity, R.id.subscribe_layout));
    }

    /** A boleto subscription to g1, made through the client, that the payment service then paid. */
    private void paidBoletoSubscription() throws Exception {
        SubscriptionUserData data = new SubscriptionUserData();
        data.payment_method = "boleto";
        data.duration = "monthly";
        data.payer = user.payment_info;
        AtomicBoolean created = new AtomicBoolean();
        HttpRequester.subscribeUserGroup(new Callback<SubscribeUserGroupResponse>() {
            @Override
            public void onResponse(Call<SubscribeUserGroupResponse> call, Response<SubscribeUserGroupResponse> response) {
                created.set(response.body().status);
            }

            @Override
            public void onFailure(Call<SubscribeUserGroupResponse> call, Throwable t) {
            }
        }, "g1", data);
        waitFor(created::get);
        stub.subscriptions.setPaid("g1");
    }

    private static void cancelWith(SubscribeActivity activity, String password) {
        // The action button opens a password dialog; the password goes into its edit field and the
        // positive button sends it.
        activity.findViewById(R.id.subscription_action_bt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paidSubscriptionDownloadsItsSlipAndIsCancelledWithThePasswordThenOffersReactivation() throws Exception {
        paidBoletoSubscription();
        SubscribeActivity activity = open("userGroupId", "g1");
        TextView action = activity.findViewById(R.id.subscription_action_bt);
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.cancel_signature), action.getText().toString());
        activity.findViewById(R.id.download_slip_bt).performClick();
        // The slip is saved as "invoice_g1.pdf" in the app's external Downloads folder.
        File slip = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "invoice_g1.pdf");
        waitFor(slip::exists);

        cancelWith(activity, "wrong");
        // A wrong password only shows "Wrong password"; the right one finishes the activity with
        // result code 1100 after the DELETE request is sent with the password in its body.
        waitFor(() -> "Wrong password".equals(dialogMessage()));
        cancelWith(activity, "secret");
        waitFor(activity::isFinishing);
        assertEquals(1100, shadowOf(activity).getResultCode());
        assertTrue(requests().toString().contains("DELETE /management/users/u1/subscriptions/1.json {\"password\":\"secret\"}"));

        // Opening the group again after cancelling offers reactivation instead of cancelling.
        SubscribeActivity canceled = open("userGroupId", "g1");
        TextView reactivate = canceled.findViewById(R.id.subscription_action_bt);
        waitFor(() -> reactivate.getVisibility() == View.VISIBLE);
        assertEquals(canceled.getString(R.string.subscription_reactivate), reactivate.getText().toString());
    }

    @Test
    public void cancellationQuizIsAnsweredBeforeTheCancellationIsSent() throws Exception {
        // With a cancellation quiz set, the password does not cancel at once: QuizActivity is
        // started for a result first.
        instance.instanceInfo.cancellation_quiz = new QuizMedia();
        instance.instanceInfo.cancellation_quiz.id = "7";
        paidBoletoSubscription();
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscription_action_bt) == View.VISIBLE);
        cancelWith(activity, "secret");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent quizIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        waitFor(() -> "Why are you leaving?".equals(String.valueOf(quiz.getTitle())));
        // The questions' container is two levels below the content view. In it, child 1 is the
        // radio group of the first question and child 2 is the button that sends the answers.
        ViewGroup questions = (ViewGroup) ((ViewGroup) ((ViewGroup) quiz.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((RadioButton) ((RadioGroup) questions.getChildAt(1)).getChildAt(0)).setChecked(true);
        questions.getChildAt(2).performClick();
        waitFor(quiz::isFinishing);
        assertEquals(5100, shadowOf(quiz).getResultCode());

        // Robolectric does not hand the quiz's result back on its own, so it is delivered here
        // with the same intent and code 5100.
        shadowOf(activity).receiveResult(quizIntent, 5100, shadowOf(quiz).getResultIntent());
        waitFor(activity::isFinishing);
        String requests = requests().toString();
        // The quiz answers must be posted and the subscription deleted.
        assertTrue(requests, requests.contains("POST /quizzes/7.json"));
        assertTrue(requests, requests.contains("DELETE /management/users/u1/subscriptions/1.json {\"password\":\"secret\"}"));
    }

    @Test
    public void couponLowersThePricesButMustPayAllOfACouponPayment() throws Exception {
        SubscribeActivity activity = open("userGroupId", "g1");
        waitFor(() -> shown(activity, R.id.subscribe_layout) == View.VISIBLE);
        EditText coupon = activity.findViewById(R.id.coupon_input);
        // With the coupon payment method, "HALF" is refused as a coupon_field_invalid error. The
        // same code applied with the card method is accepted, and the plan label then shows the
        // lowered price with the code.
        choose(activity, 2);
        coupon.setText("HALF");
        activity.findViewById(R.id.apply_coupon_bt).performClick();
        waitFor(() -> coupon.getError() != null);
        assertEquals(activity.getString(R.string.coupon_field_invalid), coupon.getError().toString());

        choose(activity, 0);
        activity.findViewById(R.id.apply_coupon_bt).performClick();
        waitFor(() -> shown(activity, R.id.applied_coupon) == View.VISIBLE);
        RadioGroup plans = activity.findViewById(R.id.durations_container);
        assertEquals("monthly - R$ 9.95 (HALF)", ((TextView) plans.getChildAt(0)).getText().toString());
    }

    @Test
    public void mediaOffersRentalAndPurchase() throws Exception {
        // Media "videos/v3" from the stub's "medias" data is sold on its own, so the radio buttons
        // list a rental and a purchase and the button reads "pay".
        GeneralMediaInfo media = new Gson().fromJson(
                StubServer.data("subscriptions").getAsJsonObject("medias").get("videos/v3"), GeneralMediaInfo.class);
        SubscribeActivity activity = open("mediaInfo", media);
        RadioGroup prices = activity.findViewById(R.id.durations_container);
        assertEquals("Rental - R$ 4.90", ((TextView) prices.getChildAt(0)).getText().toString());
        assertEquals("Purchase - R$ 14.90", ((TextView) prices.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.pay), ((TextView) activity.findViewById(R.id.subscribe_bt)).getText());
        BankSlipFormWidget slip = activity.findViewById(R.id.bank_slip_form);
        // The bank-slip payer name is filled in asynchronously from the user's data, hence the
        // wait.
        waitFor(() -> "Ana Souza".equals(slip.getPayer_name().value()));
    }

    @Test
    public void mediaPaymentThatFailsShowsTheFormAgain() throws Exception {
        // The media payment endpoint answers {"success":false} while every other request is served
        // by the stub; the activity must show buy_tvod_error and keep the form visible.
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("/payment.json") ? new MockResponse().setBody("{\"success\":false}") : stub.dispatch(request);
            }
        });
        SubscribeActivity activity = open("mediaInfo", new Gson().fromJson(
                StubServer.data("subscriptions").getAsJsonObject("medias").get("videos/v3"), GeneralMediaInfo.class));
        fillCard(activity, "4111111111111111");
        ((android.widget.CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
        activity.findViewById(R.id.subscribe_bt).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.buy_tvod_error), dialogMessage());
        assertEquals(View.VISIBLE, shown(activity, R.id.subscribe_layout));
    }
}
