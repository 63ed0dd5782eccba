package com.cybelia.natureseye.data.remote;

import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Media;
import com.cybelia.natureseye.data.model.MobileDevice;
import com.cybelia.natureseye.data.model.Notification;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.PaymentMethod;
import com.cybelia.natureseye.data.model.Pong;
import com.cybelia.natureseye.data.model.RemoteNode;
import com.cybelia.natureseye.data.model.Status;
import com.cybelia.natureseye.data.model.Survey;
import com.cybelia.natureseye.data.model.TaskState;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.model.Video;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit API interface definitions for connecting to the Camera Server
 */
public interface APIService {

    /**
     * API endpoint for fetching a list of registered cameras
     * @param queryMap query parameters
     * @return Observable<List<Camera>> an rx Observable of List with Camera items
     */
    @GET("cameras")
    Observable<ItemList<Camera>> cameras(@QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about a specific camera instance
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("cameras/{cameraId}")
    Observable<Camera> camera(@Path("cameraId") String id);

    /**
     * API endpoint for fetching details about a specific camera instance
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("cameras/{cameraId}?fetch=1")
    Observable<Camera> fetchSnapshot(@Path("cameraId") String id);

    /**
     * API endpoint for fetching details about a specific camera instance
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("cameras/{cameraId}?push_focus=1")
    Observable<Camera> autoFocus(@Path("cameraId") String id);

    /**
     * API endpoint for fetching details about a specific camera instance
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("cameras/{cameraId}?push_config=1")
    Observable<Camera> pushCameraConfiguration(@Path("cameraId") String id);

    /**
     * API endpoint for fetching details about a specific camera instance
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("cameras/{cameraId}?push_test=1")
    Observable<Camera> testMotionNotification(@Path("cameraId") String id);

    /**
     * API endpoint for fetching details about a specific camera for getting traps
     * @param id camera ID
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @GET("traps/{cameraId}")
    Observable<Camera> traps(@Path("cameraId") String id);

    /**
     * API endpoint for updating camera config
     * @param id ID of the camera being changed
     * @param update contains the Camera field that is being changed
     * @return the Camera object representing the camera that will be changed
     */
    @POST("cameras/{cameraId}")
    Observable<Camera> updateCamera(@Path("cameraId") String id, @Body Camera update);

    /**
     * API endpoint for creating a camera
     * @param create contains the Camera field that is being changed
     * @return Observable<Camera> an rx Observable of a Camera item
     */
    @POST("cameras")
    Observable<Camera> createCamera(@Body Camera create);

    /**
     * API endpoint for deleting a camera
     * @param id the camera ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("cameras/{cameraId}")
    Observable<Status> deleteCamera(@Path("cameraId") String id);

    /**
     * API endpoint for fetching a list of registered video
     * @param queryMap query parameters
     * @return Observable<List<Video>> an rx Observable of List with Video items
     */
    @GET("videos")
    Observable<ItemList<Video>> videos(@QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about a specific video instance
     * @param id video ID
     * @return Observable<Video> an rx Observable of a Video item
     */
    @GET("videos/{videoId}")
    Observable<Video> video(@Path("videoId") String id);

    /**
     * API endpoint for updating video
     * @param id ID of the video being changed
     * @param update contains the Video field that is being changed
     * @return the Video object representing the video that will be changed
     */
    @POST("videos/{videoId}")
    Observable<Video> updateVideo(@Path("videoId") String id, @Body Video update);

    /**
     * API endpoint for deleting a video
     * @param id the video ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("videos/{videoId}")
    Observable<Status> deleteVideo(@Path("videoId") String id);

    /**
     * API endpoint for fetching details about particular video of a camera instance
     * @param id camera ID
     * @param queryMap query parameters
     * @return Observable<List<Video>> an rx Observable of a Video items
     */
    @GET("cameras/{cameraId}/videos")
    Observable<ItemList<Video>> cameraVideos(@Path("cameraId") String id, @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about particular video of an organization instance
     * @param id organization ID
     * @param queryMap query parameters
     * @return Observable<List<Video>> an rx Observable of a Video items
     */
    @GET("organizations/{organizationId}/videos")
    Observable<ItemList<Video>> organizationVideos(@Path("organizationId") String id, @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about the media of a camera instance
     * @param id camera ID
     * @return Observable<List<Media>> an rx Observable of a Media items
     */
    @GET("cameras/{cameraId}/media")
    Observable<ItemList<Media>> cameraMedia(@Path("cameraId") String id);

    /**
     * API endpoint for fetching a list of registered devices
     * @param params page and filter parameters
     * @return Observable<List<Device>> an rx Observable of List with Device items
     */
    @GET("tokens")
    Observable<ItemList<MobileDevice>> devices(@QueryMap Map<String, String> params);

    /**
     * API endpoint for submitting a device token for notifications
     * @param update the device
     * @return Observable<Device> an rx Observable of a Device item
     */
    @POST("tokens")
    Observable<MobileDevice> submitDevice(@Body MobileDevice update);

    /**
     * API endpoint for removing a device instance
     * @param token the device token
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("tokens")
    Observable<Status> removeDevice(@Query("token") String token, @Query("type") String type);

    /**
     * API endpoint for fetching a list of notifications that a user has received
     * @param params page and filter parameters
     * @return Observable<List<Notification>> an rx Observable of List with notification items
     */
    @GET("notifications")
    Observable<ItemList<Notification>> notifications(@QueryMap Map<String, String> params);

    /**
     * API endpoint for updating a notification
     * @param id the unique ID of the notification
     * @param update Notification object containing notification elements that need to be updated
     * @return Observable<Notification> an rx Observable of a notification item
     */
    @POST("notifications/{notificationId}")
    Observable<Notification> updateNotification(@Path("notificationId") String id, @Body Notification update);

    /**
     * API endpoint for fetching a notification that a user has received
     * @param id the notification ID
     * @return Observable<Notification> an rx Observable of notification item
     */
    @GET("notifications/{notificationId}")
    Observable<Notification> notification(@Path("notificationId") String id);

    /**
     * API endpoint for deleting a notification instance
     * @param id the notification ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("notifications/{notificationId}")
    Observable<Status> deleteNotification(@Path("notificationId") String id);

    /**
     * API endpoint for receiving a state change of an async task
     * @param taskId the id for the status of the task
     * @return Observable<TaskState> an rx Observable of a state item
     */
    @GET("task-state/{taskId}")
    Observable<TaskState> getTaskState(@Path("taskId") String taskId);

    /**
     * API endpoint for fetching a list of registered organization
     * @param params page and filter parameters
     * @return Observable<List<Organization>> an rx Observable of List with Organization items
     */
    @GET("organizations")
    Observable<ItemList<Organization>> organizations(@QueryMap Map<String, String> params);

    /**
     * API endpoint for fetching details about a specific organization instance
     * @param id the organization ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}")
    Observable<Organization> organization(@Path("organizationId") String id);

    /**
     * API endpoint for editing details about a specific organization instance
     * @param id organization ID
     * @param update the contents to change in the organization object
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @POST("organizations/{organizationId}")
    Observable<Organization> updateOrganization(@Path("organizationId") String id, @Body Organization update);

    /**
     * API endpoint for editing details about a specific organization instance and requests that an invite is sent
     * @param id organization ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}?invite=1")
    Observable<Organization> inviteToOrganization(@Path("organizationId") String id, @Query("userId") String userId);

    /**
     * API endpoint for editing details about a specific organization instance and sets the role for the given user's id
     * @param id organization ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}")
    Observable<Organization> setRole(@Path("organizationId") String id,
                                     @Query("userId") String userId,
                                     @Query("role") String role,
                                     @Query("setRole") boolean setRole);

    /**
     * API endpoint for editing details about a specific organization instance the invite
     * @param id organization ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}?accept=1")
    Observable<Organization> acceptOrganizationInvite(@Path("organizationId") String id);

    /**
     * API endpoint for editing details about a specific organization instance the invite
     * @param id organization ID
     * @param userId user ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}?cancel=1")
    Observable<Organization> denyOrganizationJoinRequest(@Path("organizationId") String id, @Query("userId") String userId);

    /**
     * API endpoint for leaving an organization
     * @param id organization ID
     * @return Observable<Organization> an rx Observable of a Organization item
     */
    @GET("organizations/{organizationId}?cancel=1")
    Observable<Organization> leaveOrganization(@Path("organizationId") String id);

    /**
     * API endpoint for creating an organization
     * @param create contains the organization that is being created
     * @return the Organization object that will be created
     */
    @POST("organizations")
    Observable<Organization> createOrganization(@Body Organization create);

    /**
     * API endpoint for deleting a organization instance
     * @param id the organization ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("organizations/{organizationId}")
    Observable<Status> deleteOrganization(@Path("organizationId") String id);

    /**
     * API endpoint for fetching details about particular organization cameras
     * @param id organization ID
     * @param queryMap query parameters
     * @return Observable<List<Camera>> an rx Observable of Camera items
     */
    @GET("organizations/{organizationId}/cameras")
    Observable<ItemList<Camera>> organizationCameras(@Path("organizationId") String id,
                                                             @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about particular organization surveys
     * @param id organization ID
     * @param queryMap query parameters
     * @return Observable<List<Survey>> an rx Observable of Survey items
     */
    @GET("organizations/{organizationId}/surveys")
    Observable<ItemList<Survey>> organizationSurveys(@Path("organizationId") String id,
                                                     @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about particular organization users
     * @param id organization ID
     * @param queryMap query parameters
     * @return Observable<List<User>> an rx Observable of User items
     */
    @GET("organizations/{organizationId}/users")
    Observable<ItemList<User>> organizationUsers(@Path("organizationId") String id, @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching details about a specific user instance
     * @param id user ID
     * @return Observable<User> an rx Observable of a User item
     */
    @GET("users/{userId}")
    @Headers("Content-Type: application/json")
    Observable<User> user(@Path(value = "userId", encoded = true) String id);

    /**
     * API endpoint for editing details about a specific user instance
     * @param id user ID
     * @param update the user object to update
     * @return Observable<User> an rx Observable of a User item
     */
    @POST("users/{userId}")
    Observable<User> updateUser(@Path(value = "userId", encoded = true) String id, @Body User update);

    /**
     * API endpoint for creating an user
     * @param create contains the user that is being created
     * @return Observable<User> an rx Observable of a User item
     */
    @POST("users")
    Observable<User> createUser(@Body User create);

    /**
     * API endpoint for deleting a specific user instance
     * @param id user ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("users/{userId}")
    Observable<Status> deleteUser(@Path(value = "userId", encoded = true) String id);

    /**
     * API endpoint for fetching a list of registered users
     * @param queryMap query parameters
     * @return Observable<List<User>> an rx Observable of List with User items
     */
    @GET("users")
    Observable<ItemList<User>> users(@QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching the organizations of a particular user
     * @param id user ID
     * @param queryMap query parameters
     * @return Observable<List<Organization>> an rx Observable of Organization items
     */
    @GET("users/{userId}/organizations")
    Observable<ItemList<Organization>> userOrganizations(@Path("userId") String id, @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching the surveys of a particular user
     * @param id user ID
     * @param queryMap query parameters
     * @return Observable<List<Survey>> an rx Observable of Survey items
     */
    @GET("users/{userId}/surveys")
    Observable<ItemList<Survey>> userSurveys(@Path("userId") String id, @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for fetching all the remote nodes of a camera
     * @param cameraId the camera to query
     * @return an observable containing the remote node items
     */
    @GET("cameras/{cameraId}/remote-nodes/")
    Observable<ItemList<RemoteNode>> getRemoteNodes(@Path("cameraId") String cameraId);

    /**
     * API endpoint for updating an existing remote node camera item
     * @param cameraId the camera to update the remote nodes of
     * @param nodeId the remote node to update
     * @param nodeUpdate the values to set for the remote not
     * @return an observable containing the updated remote node
     */
    @POST("cameras/{cameraId}/remote-nodes/{nodeId}/")
    Observable<RemoteNode> updateRemoteNode(@Path("cameraId") String cameraId, @Path("nodeId") String nodeId, @Body RemoteNode nodeUpdate);

    /**
     * API endpoint to trigger a remote node scan
     * @param cameraId the camera to get the remote modes for
     * @return an observable containing the camera item
     */
    @POST("cameras/{cameraId}/remote-nodes/scan/")
    Observable<Camera> remoteNodeScan(@Path("cameraId") String cameraId);

    /**
     * API endpoint for creating a payment method
     * which is the payment information of a user (the payment methods)
     * @param update payment to be updated
     * @return Observable<PaymentMethod> an rx Observable of PaymentMethod item
     */
    @POST("payment_methods")
    Observable<PaymentMethod> createPaymentMethod(@Body PaymentMethod update);

    /**
     * API endpoint for fetching a list of registered payment methods
     * @param params page and filter parameters
     * @return an observable containing the payment methods items
     */
    @GET("payment_methods")
    Observable<ItemList<PaymentMethod>> paymentMethods(@QueryMap Map<String, String> params);

    /**
     * API endpoint for fetching a list of registered on payment method by ID
     * @param id ID of the payment method
     * @return an observable containing the payment method item
     */
    @GET("payment_methods/{paymentMethodId}")
    Observable<PaymentMethod> paymentMethod(@Path("paymentMethodId") String id);

    /**
     * API endpoint for updating payment method
     * @param id ID of the payment method being changed
     * @param update contains the payment method field that is being changed
     * @return the PaymentMethod object representing the payment method that will be changed
     */
    @POST("payment_methods/{paymentMethodId}")
    Observable<PaymentMethod> updatePaymentMethod(@Path("paymentMethodId") String id, @Body PaymentMethod update);

    /**
     * API endpoint for deleting a payment method
     * @param id the payment method ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("payment_methods/{paymentMethodId}")
    Observable<Status> deletePaymentMethod(@Path("paymentMethodId") String id);

    /**
     * API endpoint for fetching a list of registered subscriptions
     * @param params page and filter parameters
     * @return an observable containing the subscription items
     */
    @GET("subscriptions")
    Observable<ItemList<Organization>> subscriptions(@QueryMap(encoded = true) Map<String, String> params);

    /**
     * API endpoint for creating a subscription
     * which is the subscriber status and subscription package
     * @param update payment to be updated
     * @return Observable<Organization> an rx Observable of Organization item
     */
    @POST("subscriptions")
    Observable<Organization> createSubscription(@Body Organization update);

    /**
     * API endpoint for fetching a list of registered on subscription by ID
     * @param id ID of the subscription
     * @return an observable containing the subscription item
     */
    @GET("subscriptions/{subscriptionId}")
    Observable<Organization> subscription(@Path("subscriptionId") String id);

    /**
     * API endpoint for updating subscription package
     * @param id ID of the subscription being changed
     * @param update contains the subscription field that is being changed
     * @return the Organization object representing the subscription that will be changed
     */
    @POST("subscriptions/{subscriptionId}")
    Observable<Organization> updateSubscription(@Path("subscriptionId") String id, @Body Organization update);

    /**
     * API endpoint for deleting a subscription package
     * @param id the subscription ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("subscriptions/{subscriptionId}")
    Observable<Status> deleteSubscription(@Path("subscriptionId") String id);

    /**
     * API endpoint for fetching a list of registered surveys
     * @param params page and filter parameters
     * @return Observable<List<Survey>> an rx Observable of List with Survey items
     */
    @GET("surveys")
    Observable<ItemList<Survey>> surveys(@QueryMap Map<String, String> params);

    /**
     * API endpoint for fetching details about a specific survey instance
     * @param id survey ID
     * @return Observable<Survey> an rx Observable of a Survey item
     */
    @GET("surveys/{surveyId}")
    Observable<Survey> survey(@Path("surveyId") String id);

    /**
     * API endpoint for editing details about a specific survey instance
     * @param id Survey ID
     * @param update the survey object to update
     * @return Observable<Survey> an rx Observable of a Survey item
     */
    @POST("surveys/{surveyId}")
    Observable<Survey> updateSurvey(@Path("surveyId") String id, @Body Survey update);

    /**
     * API endpoint for creating an survey
     * @param create contains the survey that is being created
     * @return Observable<Survey> an rx Observable of a Survey item
     */
    @POST("surveys")
    Observable<Survey> createSurvey(@Body Survey create);

    /**
     * API endpoint for deleting a survey
     * @param id the survey ID
     * @return Observable<Status> an rx Observable of a Status item
     */
    @DELETE("surveys/{surveyId}")
    Observable<Status> deleteSurvey(@Path("surveyId") String id);

    /**
     * API endpoint for fetching details about particular surveys of a camera instance
     * @param id camera ID
     * @param queryMap query parameters
     * @return Observable<List<Survey>> an rx Observable of Survey items
     */
    @GET("cameras/{cameraId}/surveys")
    Observable<ItemList<Survey>> cameraSurveys(@Path("cameraId") String id,
                                                     @QueryMap Map<String, String> queryMap);

    /**
     * API endpoint for pinging the server
     * @return Observable<Pong> an rx Observable of Pong item
     */
    @GET("ping")
    Observable<Pong> ping();
}
