/*
 * Static gateway for every call the app makes to its platform server, and to the outside card
 * token services. Each request method builds a Retrofit service through create, fills an options
 * map or a body, and passes the call to send, which enqueues it and returns the Call. The shared
 * Retrofit and its OkHttp client are built lazily and dropped whenever the server changes or a
 * cookie value changes, because the cookie interceptor gets the Cookie header as a fixed string
 * when the client is built. setServer must run before the first request. Error bodies are turned
 * into the app's response types by parseError.
 */
package com.telraren.eitvcloudapi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.AudioMediaInfoList;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.EmbedMediaList;
import com.telraren.eitvcloudapi.model.EventMediaInfoList;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.PlaylistInfoList;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.Subscription;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.TvOdInfoId;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.VideoMediaInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.interceptors.ConnectivityInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.CookieInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.ErrorInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.UserAgentInterceptor;
import com.telraren.eitvcloudapi.network.requests.deletes.DeleteSubscriptionData;
import com.telraren.eitvcloudapi.network.requests.deletes.subscription.DeleteSubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.AudioListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelGuideRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelRequest;
import com.telraren.eitvcloudapi.network.requests.gets.DownloadFileRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EmbedListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EventListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GeneralMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GuideRequest;
import com.telraren.eitvcloudapi.network.requests.gets.HomeRequest;
import com.telraren.eitvcloudapi.network.requests.gets.IDPlaylistRequest;
import com.telraren.eitvcloudapi.network.requests.gets.InstanceInfoRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PlaylistRequest;
import com.telraren.eitvcloudapi.network.requests.gets.QuizRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SignedLinkRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubChannelMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubchannelRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubtitlesRequest;
import com.telraren.eitvcloudapi.network.requests.gets.TvOdUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserGroupListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserSubscriptionsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VideoListRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NewPagSeguroSessionId;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionPaymentRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;
import com.telraren.eitvplay.EitvApplication;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
/**
 * Sends the app's requests to the server through one Retrofit client whose OkHttp chain adds
 * the user agent and the session cookie, fails fast offline and retries failed answers.
 */
public class HttpRequester {
    /**
     * Name of the server (the platform instance) the app talks to.
     */
    public static String SERVER;
    /**
     * Base address of that server, ending with '/'.
     */
    public static String SERVER_ADDR_HTTPS;

    /**
     * Session cookies, name to value; LinkedHashMap keeps the order in which names first arrived,
     * and replacing a value keeps its place. Read and written only inside synchronized methods.
     */
    private static final Map<String, String> cookies = new LinkedHashMap<>();
    /**
     * The client behind retrofit, held so that cancelAllRequests can reach its dispatcher; it is
     * replaced only when getRetrofit rebuilds.
     */
    private static OkHttpClient client;
    /**
     * Null means stale: the next create rebuilds the client and Retrofit with the current address
     * and cookies.
     */
    private static Retrofit retrofit;

    /**
     * Points every request at the given server; called with the app's settings.
     */
    public static synchronized void setServer(String server, String address) {
        SERVER = server;
        SERVER_ADDR_HTTPS = address;
        // Cookies belong to the old server, so they are dropped; nulling retrofit makes the next
        // request build a client with the new base address and an empty Cookie header.
        cookies.clear();
        retrofit = null;
    }

    private static synchronized Retrofit getRetrofit() {
        // Built lazily; the CookieInterceptor receives getCookies() as a String, a snapshot, which
        // is why every cookie change nulls retrofit to force this rebuild.
        if (retrofit == null) {
            // OkHttp runs application interceptors in the order they are added, so the user agent
            // and cookie are set on the request before the connectivity and error interceptors see
            // it.
            client = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor())
                    .addInterceptor(new CookieInterceptor(getCookies()))
                    .addInterceptor(new ConnectivityInterceptor(1))
                    .addInterceptor(new ErrorInterceptor(3))
                    .build();
            // Retrofit refuses a null base address and one whose path does not end with '/', so
            // setServer must run first; callbacks are posted to the main looper, so they run on
            // the UI thread.
            retrofit = new Retrofit.Builder()
                    .baseUrl(SERVER_ADDR_HTTPS)
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static <T> T create(Class<T> service) {
        // The service proxy is bound to the Retrofit current at this moment; a call made before
        // setServer keeps the old client and address.
        return getRetrofit().create(service);
    }

    /**
     * Starts the call with the given callback and returns it, so that the caller can cancel it.
     */
    private static <T> Call<T> send(Call<T> call, Callback<T> callback) {
        // enqueue returns at once; the callback later gets onResponse or onFailure on the main
        // thread, and cancelling the returned Call makes it get onFailure.
        call.enqueue(callback);
        return call;
    }

    /**
     * True only when an active network exists and reports itself connected; the server is not
     * contacted.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) EitvApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Keeps the name and value of a Set-Cookie header from the server; later requests send it.
     */
    public static synchronized void parseCookies(String setCookie) {
        // Null, or a header with no '=', carries no cookie and is ignored.
        if (setCookie == null || !setCookie.contains("=")) {
            return;
        }
        // Only the part before the first ';' is the cookie, so attributes such as Path or HttpOnly
        // are dropped: "sid=abc; Path=/" gives the pair "sid=abc".
        String pair = setCookie.split(";", 2)[0].trim();
        // The name ends at the first '=', so a value may itself contain '=': "t=a=b" gives name
        // "t" and value "a=b".
        String name = pair.substring(0, pair.indexOf('='));
        // No change when the same value is already stored; for a name not stored yet, get returns
        // null and the pair is compared with name + "=null".
        if (!pair.equals(name + "=" + cookies.get(name))) {
            cookies.put(name, pair.substring(name.length() + 1));
            // The current client was built with the old Cookie header string, so it is dropped and
            // rebuilt on the next request.
            retrofit = null;
        }
    }

    /**
     * The session cookies as a Cookie header value.
     */
    public static synchronized String getCookies() {
        // Joins the entries as name=value with "; " between them: sid=abc and lang=en give
        // "sid=abc; lang=en", and an empty map gives an empty string.
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    public static Call<QuizMedia> requestQuiz(Callback<QuizMedia> callback, String id) {
        // Goes through the shared client, so the session cookie is sent.
        return send(create(QuizRequest.class).get(id), callback);
    }

    /** Base addresses of the card token services, settings that tests point at the stub server. */
    public static String IUGU_ADDR = "https://api.iugu.com/v1/";
    public static String VINDI_ADDR = "https://app.vindi.com.br/api/v1/";
    public static String STRIPE_ADDR = "https://api.stripe.com/v1/";

    /** The card token services are outside servers: no session cookie or retries. */
    private static CardTokenRequest cardTokens(String address) {
        // A new Retrofit on a default OkHttpClient is built for every token request, so a changed
        // address takes effect on the next call; answers are still delivered on the main thread.
        return new Retrofit.Builder().baseUrl(address).callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(CardTokenRequest.class);
    }

    public static Call<IuguTokenResponse> requestIuguCardToken(Callback<IuguTokenResponse> callback, IuguTokenRequestData data) {
        return send(cardTokens(IUGU_ADDR).iugu(data), callback);
    }

    public static Call<VindiTokenResponse> requestVindiCardToken(String apiKey, Callback<VindiTokenResponse> callback,
                                                                 VindiTokenRequestData data) {
        // HTTP Basic credentials with the API key as the user and an empty password: the string
        // "key:" is Base64-encoded, and NO_WRAP keeps a line break out of the header value.
        String authorization = "Basic " + Base64.encodeToString((apiKey + ":").getBytes(), Base64.NO_WRAP);
        return send(cardTokens(VINDI_ADDR).vindi(authorization, data), callback);
    }

    public static Call<StripeTokenResponse> requestStripeCardToken(Callback<StripeTokenResponse> callback, StripeCardData card) {
        // The public key travels as a Bearer token, and each card field is passed as its own
        // argument rather than as one body object.
        return send(cardTokens(STRIPE_ADDR).stripe("Bearer " + card.publicKey, card.number, card.exp_month,
                card.exp_year, card.cvc, card.name), callback);
    }

    public static Call<PagSeguroSessionIdResponse> NewPagSeguroSessionId(Callback<PagSeguroSessionIdResponse> callback) {
        // Built with create, so it goes to the configured platform server with the session cookie,
        // not to a card token service.
        return send(create(NewPagSeguroSessionId.class).postNewPagSeguroSessionid(), callback);
    }

    public static Call<SubscribeUserGroupResponse> subscribeUserGroup(Callback<SubscribeUserGroupResponse> callback,
                                                                      String groupId, SubscriptionUserData data) {
        // A failed answer's error body can be read with parsePaymentError, which parses it as this
        // same response type.
        return send(create(SubscriptionPaymentRequest.class).subscribe(groupId, data), callback);
    }

    public static Call<PayTVODMediaResponse> payTVODVideos(Callback<PayTVODMediaResponse> callback, String collection,
                                                           String id, SubscriptionUserData data) {
        // Pays for the media named by collection and id with the same payment data type used for
        // group subscriptions.
        return send(create(SubscriptionPaymentRequest.class).pay(collection, id, data), callback);
    }

    public static Call<ReactivateSubscriptionResponse> reactivateSubscription(
            Callback<ReactivateSubscriptionResponse> callback, String userId, String subscriptionId) {
        return send(create(SubscriptionPaymentRequest.class).reactivate(userId, subscriptionId), callback);
    }

    public static Call<DefaultStatusResponse> changeCreditCard(Callback<DefaultStatusResponse> callback, String userId,
                                                               String subscriptionId, String cardToken) {
        // Only card_token is set; every other field of the body keeps its default.
        SubscriptionUserData data = new SubscriptionUserData();
        data.card_token = cardToken;
        return send(create(SubscriptionPaymentRequest.class).changeCard(userId, subscriptionId, data), callback);
    }

    public static Call<DeleteSusbscriptionResponse> cancelSubscription(Callback<DeleteSusbscriptionResponse> callback,
                                                                       String userId, String subscriptionId, String password) {
        // The body carries just the password.
        DeleteSubscriptionData data = new DeleteSubscriptionData();
        data.password = password;
        return send(create(DeleteSubscriptionRequest.class).deleteSubscription(userId, subscriptionId, data), callback);
    }

    public static Call<Subscriptions> requestUserSubscriptions(Callback<Subscriptions> callback, String userId, int page,
                                                               boolean activeOnly) {
        // Both values go as strings: page 2 with activeOnly true gives "2" and "true"; a HashMap
        // gives the two options no fixed order.
        Map<String, String> options = new HashMap<>();
        options.put("page", String.valueOf(page));
        options.put("active", String.valueOf(activeOnly));
        return send(create(UserSubscriptionsRequest.class).get(userId, options), callback);
    }

    public static Call<Subscription> requestUserSubscription(Callback<Subscription> callback, String userId,
                                                             String subscriptionId) {
        return send(create(SubscriptionRequest.class).get(userId, subscriptionId), callback);
    }

    public static Call<UserGroup> requestUserGroup(Callback<UserGroup> callback, String id, int page) {
        // Only the page option; requestCoupon calls the same endpoint with coupon options instead.
        Map<String, String> options = new HashMap<>();
        options.put("page", String.valueOf(page));
        return send(create(UserGroupRequest.class).get(id, options), callback);
    }

    public static Call<UserGroupInfoList> requestUserGroupList(Callback<UserGroupInfoList> callback, int page) {
        return send(create(UserGroupListRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<TvOdInfoId> requestTvOdUser(Callback<TvOdInfoId> callback, String userId, String tvodId) {
        return send(create(TvOdUserRequest.class).get(userId, tvodId), callback);
    }

    public static Call<User> requestUserPaymentInfo(Callback<User> callback) {
        return send(create(UserRequest.class).getPaymentInfo(), callback);
    }

    public static Call<GeneralMedia> requestMedia(Callback<GeneralMedia> callback, String collection, String id, int page,
                                                  boolean tvod, boolean neighbours) {
        // All three values go as strings: page 1, tvod false and neighbours true give "1", "false"
        // and "true".
        Map<String, String> options = new HashMap<>();
        options.put("page", String.valueOf(page));
        options.put("tvod", String.valueOf(tvod));
        options.put("neighbours", String.valueOf(neighbours));
        return send(create(GeneralMediaRequest.class).get(collection, id, options), callback);
    }

    /** The group (UserGroup) or media (GeneralMedia) priced with the coupon, with the coupon if taken. */
    public static Call<?> requestCoupon(Callback callback, GeneralMediaInfo item, String tvodType, String paymentMethod,
                                        String code) {
        Map<String, String> options = new HashMap<>();
        options.put("coupon", code);
        options.put("payment_method", paymentMethod);
        // UserGroupInfo extends GeneralMediaInfo, so a group has to be tested for first; it is
        // looked up by id alone through the group endpoint, and the callback then receives a
        // UserGroup.
        if (item instanceof UserGroupInfo) {
            return send(create(UserGroupRequest.class).get(item.id, options), callback);
        }
        // Only media requests carry tvod_type; here the callback receives a GeneralMedia, so the
        // raw Callback must handle whichever type matches the item.
        options.put("tvod_type", tvodType);
        return send(create(GeneralMediaRequest.class).get(item.collection, item.id, options), callback);
    }

    public static Call<QuizResponse> postQuiz(Callback<QuizResponse> callback, String id, Map<String, String> answers) {
        // Each entry becomes a form part named answers[key]: key q1 with value b gives the field
        // answers[q1] = b; an empty map sends no answer parts.
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            parts.add(MultipartBody.Part.createFormData("answers[" + answer.getKey() + "]", answer.getValue()));
        }
        return send(create(PostQuizRequest.class).postQuiz(id, new HashMap<>(), parts), callback);
    }

    public static Call<ResponseBody> downloadFile(Callback<ResponseBody> callback, String url) {
        // Goes through the shared client, so the session cookie is sent; the caller reads the raw
        // ResponseBody itself.
        return send(create(DownloadFileRequest.class).downloadFile(url), callback);
    }

    /** The payment errors of a failed answer, or null when it has none. */
    public static SubscribeUserGroupResponse parsePaymentError(Response<?> response) {
        // A missing body, unreadable JSON or a body without errors all give null.
        SubscribeUserGroupResponse error = parseError(response, SubscribeUserGroupResponse.class);
        return error != null && error.errors != null ? error : null;
    }

    /** The message of a failed answer, or null when it has none. */
    public static DefaultStatusResponse parseDefaultError(Response<?> response) {
        // Any failure inside parseError, or a parsed body without message, gives null.
        DefaultStatusResponse error = parseError(response, DefaultStatusResponse.class);
        return error != null && error.message != null ? error : null;
    }

    /** Reads a copy of the error body, so that it can be parsed again as another type. */
    private static <T> T parseError(Response<?> response, Class<T> type) {
        try {
            // A response without an error body throws here, and the catch turns that into null.
            BufferedSource source = response.errorBody().source();
            // Loads the whole body into the source's buffer; the request returns early at end of
            // stream, so the clone below holds all of it.
            source.request(Long.MAX_VALUE);
            // A new Gson is made for each call; a JSON shape that does not fit the type throws and
            // yields null.
            return new Gson().fromJson(source.buffer().clone().readUtf8(), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void cancelAllRequests() {
        // Null before the first request. Only the client held now is cancelled: calls made on a
        // client replaced by an earlier rebuild, and card token calls on their own clients, keep
        // running.
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * Reports a view of a media; inside a playlist the report names the playlist.
     */
    public static Call<ResponseBody> mediaViews(Callback<ResponseBody> callback, String collection, String id,
                                                String action, long value, boolean hasPlaylist, String playlistId) {
        MediaViewsRequest request = create(MediaViewsRequest.class);
        // With a playlist the body names it by id; otherwise the boolean form is sent with false.
        return send(hasPlaylist
                ? request.mediaViews(collection, id, new MediaViewsStringData(action, value, playlistId))
                : request.mediaViews(collection, id, new MediaViewsBooleanData(action, value, false)), callback);
    }

    public static Call<ResponseBody> channelViews(Callback<ResponseBody> callback, String channelId, String programId,
                                                  String action, long value, boolean hasPlaylist) {
        // Channels always use the boolean form and pass hasPlaylist itself rather than a playlist
        // id.
        return send(create(MediaViewsRequest.class).channelViews(channelId, programId,
                new MediaViewsBooleanData(action, value, hasPlaylist)), callback);
    }

    public static Call<Guide> requestGuide(Callback<Guide> callback) {
        return send(create(GuideRequest.class).get(), callback);
    }

    /**
     * The programs of a channel on the given date (month from 1).
     */
    public static Call<ChannelGuide> requestChannelGuide(Callback<ChannelGuide> callback, String channelId,
                                                         int day, int month, int year) {
        Map<String, String> options = new LinkedHashMap<>();
        // Locale.US keeps ASCII digits whatever the device language; month 3 and day 5 end the
        // string with "-03-05". The values go out as given, so a month of 13 is sent as "13".
        options.put("date", String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
        return send(create(ChannelGuideRequest.class).get(channelId, options), callback);
    }

    /**
     * A playlist with one page of its media.
     */
    public static Call<Playlist> requestPlaylist(Callback<Playlist> callback, String id, int page, int mediaPage) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("page", String.valueOf(page));
        // page and mediaPage are separate options: 1 and 3 give page "1" and media_page "3", in
        // that order.
        options.put("media_page", String.valueOf(mediaPage));
        return send(create(IDPlaylistRequest.class).get(id, options), callback);
    }

    /**
     * A channel with its subchannels. The app keeps no response cache, so cache changes nothing.
     */
    public static Call<Channel> requestChannel(Callback<Channel> callback, String id, int page, int size, boolean cache) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("page", String.valueOf(page));
        // size is sent as per_page.
        options.put("per_page", String.valueOf(size));
        return send(create(ChannelRequest.class).get(id, options), callback);
    }

    /**
     * Only page is sent; cache is not read here either.
     */
    public static Call<SubChannel> requestSubChannel(Callback<SubChannel> callback, String channelId, String subChannelId, int page, boolean cache) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("page", String.valueOf(page));
        return send(create(SubchannelRequest.class).get(channelId, subChannelId, options), callback);
    }

    /**
     * A media of a subchannel with its previous and next media in the root channel.
     */
    public static Call<GeneralMedia> requestSubChannelMedia(Callback<GeneralMedia> callback, String channelId, String subChannelId,
                                                           String collection, String mediaId) {
        return send(create(SubChannelMediaRequest.class).get(channelId, subChannelId, collection, mediaId), callback);
    }

    public static Call<Home> requestHome(Callback<Home> callback, int page) {
        return send(create(HomeRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<AudioMediaInfoList> requestAudioList(Callback<AudioMediaInfoList> callback, int page) {
        return send(create(AudioListRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<EmbedMediaList> requestEmbedMediaList(Callback<EmbedMediaList> callback, int page) {
        return send(create(EmbedListRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<VideoMediaInfoList> requestVideoList(Callback<VideoMediaInfoList> callback, int page) {
        return send(create(VideoListRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<PlaylistInfoList> requestPlaylistList(Callback<PlaylistInfoList> callback, int page) {
        return send(create(PlaylistRequest.class).get(pageOptions(page)), callback);
    }

    public static Call<EventMediaInfoList> requestEventList(Callback<EventMediaInfoList> callback, int page) {
        return send(create(EventListRequest.class).get(pageOptions(page)), callback);
    }

    /**
     * One "page" entry for the plain list requests; each call gets a fresh map, so callers never
     * share it.
     */
    private static Map<String, String> pageOptions(int page) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("page", String.valueOf(page));
        return options;
    }

    public static Call<SubtitleList> requestSubtitlesList(Callback<SubtitleList> callback, String collection, String id) {
        return send(create(SubtitlesRequest.class).get(collection, id), callback);
    }

    /**
     * The address of a video's WebVTT subtitle file.
     */
    public static String getDefaultVideoSubtitleUrl(String videoId, String subtitleId) {
        // Made by string joining, with no request; it relies on the base ending with '/': video 7
        // and subtitle 2 give the base followed by videos/7/subtitles/2.vtt. Before setServer the
        // base is null and the result starts with "null".
        return SERVER_ADDR_HTTPS + "videos/" + videoId + "/subtitles/" + subtitleId + ".vtt";
    }

    public static Call<Instance> requestInstance(Callback<Instance> callback) {
        return send(create(InstanceInfoRequest.class).get(), callback);
    }

    public static Call<User> requestUser(Callback<User> callback) {
        return send(create(UserRequest.class).get(), callback);
    }

    /**
     * The signed address of a media's (or a channel's) stream or page.
     */
    public static Call<SignedLink> requestSignedLink(Callback<SignedLink> callback, String collection, String id) {
        // collection and id name the item, as in the other media requests; the answer's url field
        // holds the signed link.
        return send(create(SignedLinkRequest.class).get(collection, id), callback);
    }
}
