package plugin.update.report;

/**
 * The patch update service, looked up by UpdateChecker before the ping request.
 */
public final class PatchUpdateProtocol {
}
