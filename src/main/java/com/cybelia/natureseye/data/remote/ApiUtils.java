package com.cybelia.natureseye.data.remote;

import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;

/**
 * Utility class for instantiating the Retrofit API
 */
public class ApiUtils {

    /**
     * Creates an instance of the Retrofit API using the default backend URL
     * @return APIService the Retrofit object
     */
    public static APIService getAPIService() {

        // The backend base URL comes from a string resource, so each build variant or locale can
        // point at its own server.
        String baseURL = Application.getAppContext().getString(R.string.base_url);

        return RetrofitClient
                .getClient(baseURL, Application.getAppContext())
                .create(APIService.class);
    }

    /**
     * Only static members are used, so the class is not meant to be instantiated.
     */
    private ApiUtils() {
    }
}
