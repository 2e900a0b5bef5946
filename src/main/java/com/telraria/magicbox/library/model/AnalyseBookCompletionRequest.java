package com.telraria.magicbox.library.model;

/**
 * The body AnalyseBookCompletionService posts: the book whose reading the server analyses.
 */
public class AnalyseBookCompletionRequest {

    public String bookID;
}
