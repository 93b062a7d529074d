/*
 * Stub server (see StubServer): the lesson/* calls.
 */
package stubserver;

public class LessonApi {
}
