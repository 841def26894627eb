/*
 * Marker type that RemoteUserKey implements for identifying a remote caller.
 */
package media.session;

interface UserIdentity {
}
