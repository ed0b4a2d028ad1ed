/*
 * The request kinds NetworkTask dispatches on in doWork.
 */
package unnamed;

enum RequestType {
	login, upload, download, search
}
