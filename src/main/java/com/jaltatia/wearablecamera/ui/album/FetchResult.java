/*
 * Pairs a reply payload with the request id that produced it.
 */
package com.jaltatia.wearablecamera.ui.album;

final class FetchResult
{

    Object payload;
    int sourceId;

    public FetchResult(int i, Object obj)
    {
        sourceId = i;
        payload = obj;
    }
}
