/*
 * Stub server (see StubServer): the coupon/* calls.
 */
package stubserver;

public class CouponApi {
}
