/*
 * Fetches search-product details for the user's book ids in fixed-size chunks and gathers them
 * into the static totalResponses. getData reads the ids, splits them into chunks and posts one
 * ExploreSearchProductRequest per chunk. Each reply arrives in onResponse, which counts it and
 * appends its products. When the count equals the number of chunks, the listener gets the last
 * reply and that reply is written to a JSON file. The index and counters live on the instance and
 * are never reset, so each fetch needs a new instance.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.presenter.SyncPresenter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductCatalogueLibraryNewService extends WebService {
    /**
     * Static, so every instance shares it; getData empties the list, and replies then append to it
     * as they arrive.
     */
    public static LibrarySearchProductResponse totalResponses = new LibrarySearchProductResponse();
    /**
     * Position of the next id to send; a second getData call on the same instance starts at the
     * end and sends nothing.
     */
    int index = 0;
    /**
     * Kept as doubles but always hold whole numbers, so the == check in onResponse compares them
     * exactly.
     */
    double total_loop_to_be_done = 0, total_loops_executed = 0;
    private String[] idsArray;
    private boolean isDone = false;

    public ProductCatalogueLibraryNewService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);

    }

    @Override
    public void getData(Object... options) {

        // Clears products from any earlier fetch before new chunks go out.
        totalResponses.productDetail = new ArrayList<>();

        String apiPrefix = "";
        // The scheme comes from the persisted flag and is joined directly to the stored
        // apiHostName when the URL is built.
        if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
            apiPrefix = "https://";
        } else {
            apiPrefix = "http://";
        }

        List<String> myList = new ArrayList<>();
        try {


            // LTI logins read LTI book ids; otherwise assigned ids are used. A failure while
            // reading is only printed and leaves the list empty.
            if (SyncPresenter.isLoginFromLTI){
                myList = PersistenceManager.getLtiBookIds();
            }else {
                try {
                    myList = PersistenceManager.getAssignedBookIds();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        idsArray = myList.toArray(new String[0]);
        // Number of replies that must arrive before completion. For example, 45 ids with a chunk
        // size of 20 gives ceil(2.25) = 3.
        total_loop_to_be_done = Math.ceil(((double) idsArray.length / MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE)));
        // With no ids the error is reported here, the loop below never runs, and onResponse is
        // never called.
        if (idsArray.length == 0 && serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, ERROR_TYPE_GENERAL);
        }


        while (index < idsArray.length) {

            // endValue is the smaller of the array length and index plus the chunk size. For 45
            // ids and a size of 20 the chunks are [0,20), [20,40) and [40,45).
            int endValue = (idsArray.length < index + MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE)) ? idsArray.length : index + MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);
            String[] sub = Arrays.copyOfRange(idsArray, index, endValue);
            ArrayList<Integer> mainData = new ArrayList<>();

            for (int i = 0; i < sub.length; i++) {
                // A non-numeric id throws NumberFormatException out of getData, and any chunks
                // sent before it stay in flight.
                mainData.add(Integer.parseInt(sub[i]));
            }
            String idsText = Arrays.toString(sub).replace(" ", "");
            String params = idsText.substring(1, idsText.length() - 1);

            ExploreSearchProductRequest request = new ExploreSearchProductRequest();
            request.productIds = mainData;
            request.notPersistUserFilter = true;
            request.isDevice = true;
            request.userToken = PersistenceManager.getLoginDetails("token");
            // The page limit equals the chunk size, so one page can return a product for every id
            // in the chunk.
            request.limit = MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);


            WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

            if (webConstantInstance != null) {
                // The access token is appended straight after the search path; this object serves
                // as both the success and the error listener.
                new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST, apiPrefix + PersistenceManager.getUserLoginDetails("apiHostName") + webConstantInstance.URL_EXPLORE_SEARCH_PRODUCTS + PersistenceManager.getUserLoginDetails("apiAccessToken"), request, LibrarySearchProductResponse.class, WebManager.getHeaders(), this, this, tag);
            }
            index = endValue;
        }


    }

    @Override
    public void onResponse(Object object) {

        AppLogs.e("response called");
        LibrarySearchProductResponse response = (LibrarySearchProductResponse) object;
        // Counted before the emptiness check, so an empty reply still moves the fetch toward
        // completion.
        total_loops_executed++;
        if (!AppUtil.isObjectEmpty(response)) {

            totalResponses = concatArray(response);

        } else {
            AppLogs.e("empty hu");
        }

        // Replies may finish in any order, so the object passed on is whichever reply arrived
        // last, not the merged list; callers needing every product must read totalResponses.
        if (total_loops_executed == total_loop_to_be_done) {

            AppLogs.e("total library responses " + totalResponses.productDetail.size());
            if (!AppUtil.isObjectEmpty(response) && response != null) {

                if (serviceListener != null) {
                    serviceListener.onServiceSuccess(response, taskCode);
                }

            } else {
                if (serviceListener != null)
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, ERROR_TYPE_GENERAL);
            }
            // Writes only the last reply to productCatelogResponse.json, overwriting it;
            // ProductCatalogueService writes the same path. Write failures are printed and do not
            // change what the listener was told.
            try {
                Gson gson = new Gson();
                String json_encoded = gson.toJson(response);

                String LOCATION = AppConstants.basePackagePath + "/productCatelogResponse" + ".json";
                File file;
                file = new File(LOCATION);
                try (Writer output = new BufferedWriter(new FileWriter(file))) {
                    output.write(json_encoded);
                }

                AppLogs.e("Composition saved");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Appends in reply order and returns the same static object, so the assignment in onResponse
     * keeps totalResponses pointing at the shared instance.
     */
    private LibrarySearchProductResponse concatArray(LibrarySearchProductResponse appResponse) {
        AppLogs.e("concatArray called");
        for (int i = 0; i < appResponse.productDetail.size(); i++) {
            totalResponses.productDetail.add(appResponse.productDetail.get(i));
        }

        AppLogs.e("totalResponses inside concat " + totalResponses.productDetail.size());

        return totalResponses;

    }
}
