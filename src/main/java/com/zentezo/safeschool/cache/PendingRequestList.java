package com.zentezo.safeschool.cache;

import java.util.ArrayList;

/**
 * Requests of UrlCache that wait for their download.
 */
public class PendingRequestList<T> extends ArrayList<T> {
}
