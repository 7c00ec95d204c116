/*
 * Holder passed to postForm; its status code and start and end times in milliseconds feed the
 * initmsg report.
 */
package message.drarivio;

final class RequestRecord {
	public int statusCode = 0;
	public long startTime = 0;
	public long endTime = 0;
	public boolean gzip = false;
}
