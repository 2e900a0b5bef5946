/*
 * Maps a task code to the WebService that carries it out and tells the listener the task has
 * begun. getService is the one factory; the caller then calls getData on the service it returns.
 * Results come back to the same listener, marked with the task code. getHeaders builds a fresh map
 * on each call, so a caller may add its own headers without touching anyone else's.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.authentication.services.AssessmentHotspotDownloadService;
import com.telraria.magicbox.authentication.services.GetCourseTocService;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.library.services.AnalyseBookCompletionService;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the service of a task code, tells its listener that it begins, and gives the headers
 * every request carries.
 */
public class WebManager {

    /**
     * These codes come back as requestCode in every WebServiceListener call, so a listener serving
     * several tasks tells the answers apart by them; they must stay distinct.
     */
    public static final int PRODUCT_CATALOGUE = 1;
    public static final int PRODUCT_CATALOGUE_LIBRARY_NEW = 2;
    public static final int ACTIVATE_PRODUCT = 3;
    public static final int ANALYSE_BOOK_COMPLETION = 4;
    public static final int ASSESSMENT_HOTSPOT_DOWNLOAD = 12;
    public static final int ASSESSMENT_QUESTIONS_DOWNLOAD = 50;
    public static final int GET_COURSE_TOC = 56;
    public static final int GET_TOKEN = 57;

    public static WebService getService(int taskCode, WebServiceListener serviceListener) {
        WebService service;
        switch (taskCode) {
            case PRODUCT_CATALOGUE:
                service = new ProductCatalogueService(taskCode, serviceListener);
                break;
            case PRODUCT_CATALOGUE_LIBRARY_NEW:
                service = new ProductCatalogueLibraryNewService(taskCode, serviceListener);
                break;
            case ACTIVATE_PRODUCT:
                service = new ActivateProductService(taskCode, serviceListener);
                break;
            case ANALYSE_BOOK_COMPLETION:
                service = new AnalyseBookCompletionService(taskCode, serviceListener);
                break;
            case ASSESSMENT_HOTSPOT_DOWNLOAD:
            // Both assessment codes make the same service class, each with the code that was asked
            // for, so the listener still receives 12 or 50.
            case ASSESSMENT_QUESTIONS_DOWNLOAD:
                service = new AssessmentHotspotDownloadService(taskCode, serviceListener);
                break;
            case GET_COURSE_TOC:
                service = new GetCourseTocService(taskCode, serviceListener);
                break;
            case GET_TOKEN:
                service = new GetTokenService(taskCode, serviceListener);
                break;
            default:
                // An unknown code throws here, before onServiceBegin, so no start is ever reported
                // for a task that has no service.
                throw new IllegalArgumentException("No service for task code " + taskCode);
        }
        // The begin call comes after the service is built; a null listener is allowed and simply
        // hears nothing.
        if (serviceListener != null) {
            serviceListener.onServiceBegin(taskCode);
        }
        return service;
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
