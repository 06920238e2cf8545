package plugin.update.report;

/**
 * The game event channel. UpdateChecker only broadcasts check progress while this service is
 * available from WLCGProtocolService.
 */
public final class GameEventProtocol {
}
