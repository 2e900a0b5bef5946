/*
 * Exercises the product catalogue, library catalogue and product activation services under
 * Robolectric against a local stub server, driving each through WebManager.getService and a
 * listener that records the result. Each test first signs in a stub user, and the assigned product
 * IDs and token given at that sign-in decide what the services ask the stub for. setUp starts the
 * stub and deletes the saved catalogue answer file, so a file found afterwards was written by that
 * test. The tests cover chunked requests, the merged product list, a refused activation, and the
 * errors that follow from no IDs, an empty answer or a refused token.
 */
package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.LibraryOptimizationResponse;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.stub.StubServer;
import com.telraria.magicbox.stub.StubSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ProductServicesTest {

    private Context context;
    private File answerFile;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The answer file lives under AppConstants.basePackagePath. Deleting it before each test
        // is what lets the exists() checks prove that the current run saved an answer.
        answerFile = new File(AppConstants.basePackagePath, "productCatelogResponse.json");
        answerFile.delete();
    }

    @Test
    public void productCatalogueGathersTwoChunks() throws Exception {
        Set<String> stubIds = signInWithUnknownIdsFirst();
        // Sign-in may already have sent requests to the stub, so the count is taken here rather
        // than assumed to be zero.
        int askedBefore = StubServer.asked().size();
        Listener listener = run(WebManager.PRODUCT_CATALOGUE);
        assertNull(listener.error);
        assertNotNull(listener.success);
        // The 40 unknown IDs add nothing to the answer, so the merged list must hold exactly the
        // user's own IDs, no matter which chunk each one came in.
        assertEquals(stubIds, ids(ProductCatalogueService.totalResponses.productDetail));
        // Exactly two more requests: one for each chunk of the 57 IDs.
        assertEquals(askedBefore + 2, StubServer.asked().size());
        assertTrue(answerFile.exists());
    }

    @Test
    public void librarySearchWaitsForEveryChunk() throws Exception {
        Set<String> stubIds = signInWithUnknownIdsFirst();
        // The library service only reports success after all chunks have answered, so a success
        // that holds the full ID set shows that none were dropped.
        Listener listener = run(WebManager.PRODUCT_CATALOGUE_LIBRARY_NEW);
        assertNotNull(listener.success);
        assertEquals(stubIds, ids(ProductCatalogueLibraryNewService.totalResponses.productDetail));
        assertTrue(answerFile.exists());
    }

    @Test
    public void activationIsRefused() throws Exception {
        StubSignIn.signIn(context);
        // The request is sent empty. The expected outcome is the generic technical message with
        // error type 1.
        Listener listener = run(WebManager.ACTIVATE_PRODUCT, new ActivateProductRequest());
        assertNull(listener.success);
        assertEquals(context.getString(R.string.error_tech), listener.error);
        assertEquals(1, listener.errorType);
    }

    @Test
    public void noIdsAnEmptyAnswerOrARefusedTokenEndInErrors() throws Exception {
        // An empty ID list ends in the technical error for both services, rather than in a request
        // that returns nothing.
        JSONObject user = StubSignIn.user();
        user.put("assignedBookIds", new JSONArray());
        StubSignIn.signIn(context, user);
        Listener noIds = run(WebManager.PRODUCT_CATALOGUE);
        assertEquals(context.getString(R.string.error_tech), noIds.error);
        assertEquals(context.getString(R.string.error_tech), run(WebManager.PRODUCT_CATALOGUE_LIBRARY_NEW).error);

        // the stub knows none of these: its answer is empty
        user.put("assignedBookIds", new JSONArray().put("9000").put("9001"));
        StubSignIn.signIn(context, user);
        assertEquals(context.getString(R.string.error_tech), run(WebManager.PRODUCT_CATALOGUE).error);
        assertEquals(context.getString(R.string.error_tech), run(WebManager.PRODUCT_CATALOGUE_LIBRARY_NEW).error);

        // A fresh user object is used, so the IDs changed above no longer apply and only the token
        // differs from the default stub user.
        user = StubSignIn.user();
        user.put("token", "a-stale-token");
        StubSignIn.signIn(context, user);
        Listener refused = run(WebManager.PRODUCT_CATALOGUE);
        assertNull(refused.success);
        // Error type 3 marks a refused token, unlike the type 1 seen for the refused activation.
        assertEquals(3, refused.errorType);
    }

    /** Signs in with 40 IDs the stub lacks before the user's own, so the 57 IDs go in two chunks. */
    private Set<String> signInWithUnknownIdsFirst() throws Exception {
        JSONObject user = StubSignIn.user();
        JSONArray own = user.getJSONArray("assignedBookIds");
        JSONArray ids = new JSONArray();
        // Prepends IDs 9000 to 9039, so the stub's known IDs only appear after the first 40.
        for (int i = 0; i < 40; i++) {
            ids.put(String.valueOf(9000 + i));
        }
        // A TreeSet makes the comparisons with the service's answer ignore order and duplicates.
        Set<String> stubIds = new TreeSet<>();
        for (int i = 0; i < own.length(); i++) {
            ids.put(own.getString(i));
            stubIds.add(own.getString(i));
        }
        user.put("assignedBookIds", ids);
        StubSignIn.signIn(context, user);
        return stubIds;
    }

    private static Set<String> ids(List<LibraryOptimizationResponse.InnerObjects> products) {
        Set<String> ids = new TreeSet<>();
        for (LibraryOptimizationResponse.InnerObjects product : products) {
            ids.add(product.productId);
        }
        return ids;
    }

    /**
     * Starts the service, then idles the main looper every 20 ms until a success or error arrives
     * or 15 s pass. Callbacks posted to the main thread only reach the listener while idle() runs.
     * On a timeout both fields stay null, and the caller's assertions fail.
     */
    private static Listener run(int taskCode, Object... params) throws InterruptedException {
        Listener listener = new Listener();
        WebManager.getService(taskCode, listener).getData(params);
        long end = System.currentTimeMillis() + 15000;
        while (listener.success == null && listener.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return listener;
    }

    /**
     * Keeps the values from the latest success or error callback. errorType stays 0 until
     * onServiceError runs, and the begin and validation callbacks are ignored.
     */
    private static class Listener implements WebServiceListener {
        MasterResponse success;
        String error;
        int errorType;

        @Override
        public void onServiceBegin(int requestCode) {
        }

        @Override
        public void onServiceSuccess(MasterResponse response, int requestCode) {
            success = response;
        }

        @Override
        public void onServiceError(String error, int requestCode, int errorType) {
            this.error = error;
            this.errorType = errorType;
        }

        @Override
        public void onValidationError(ValidationError[] errors, int requestCode) {
        }
    }
}
