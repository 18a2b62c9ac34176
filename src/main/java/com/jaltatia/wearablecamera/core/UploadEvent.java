/*
 * Describes an upload event by numeric code, upload id and an int payload; the two-argument
 * constructor leaves payload at 0.
 */
package com.jaltatia.wearablecamera.core;

public final class UploadEvent {
	public int event;
	public int uploadId;
	public int payload;

	public UploadEvent(int event, int uploadId) {
		super();
		this.event = event;
		this.uploadId = uploadId;
	}

	public UploadEvent(int event, int uploadId, int payload) {
		super();
		this.event = event;
		this.uploadId = uploadId;
		this.payload = payload;
	}

	@Override
	public final String toString() {
		String eventDesc;
		// Six consecutive codes from 24576 to 24581 map to fixed labels, and any other code, such
		// as 24582, prints as UNKNOW.
		switch (this.event) {
		case 24578:
			eventDesc = "EVENT_UPLOAD_FAILED";
			break;
		case 24581:
			eventDesc = "EVENT_UPLOAD_SUCCESS";
			break;
		case 24579:
			eventDesc = "EVENT_PUBLISH_PROGRESS";
			break;
		case 24580:
			eventDesc = "EVENT_CHECK_MD5_FAILED";
			break;
		case 24577:
			eventDesc = "EVENT_PREPARE_FAILED";
			break;
		case 24576:
			eventDesc = "EVENT_CACULATE_MD5_FAILED";
			break;
		default:
			eventDesc = "UNKNOW";
			break;

		}

		return "UploadEvent [event=" + eventDesc + ", uploadId="
				+ this.uploadId + ", payload=" + this.payload + "]";
	}
}
