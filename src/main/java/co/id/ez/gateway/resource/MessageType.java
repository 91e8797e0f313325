/*
 * Message-type enum with no constants, used as the type of the pMsgType parameter of
 * VoucherPlugin.constructBillerRequest.
 */
package co.id.ez.gateway.resource;

public enum MessageType {
}
