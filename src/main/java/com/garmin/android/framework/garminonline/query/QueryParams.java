package com.garmin.android.framework.garminonline.query;

/**
 * The parameters a query is built with: the delegate that prepares its request and translates
 * its reply.
 */
public interface QueryParams {
}
