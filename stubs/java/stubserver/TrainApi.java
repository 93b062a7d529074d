/*
 * Stub server (see StubServer): the train/* calls.
 */
package stubserver;

public class TrainApi {
}
