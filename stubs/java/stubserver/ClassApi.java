/*
 * Stub server (see StubServer): the class/* calls.
 */
package stubserver;

public class ClassApi {
}
