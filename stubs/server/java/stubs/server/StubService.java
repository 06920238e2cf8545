package stubs.server;

/** One stand-in backend: registers its handlers on the shared stand-in server. */
public interface StubService {
    void register(StubServer server);
}
