/*
 * Active once a gateway connection is found; Inactive before that and after a drop or a failed
 * search.
 */
package miletix.realcarauction.socket.client;

public enum CheckingSocketStatus {
    Active,
    Inactive
}
