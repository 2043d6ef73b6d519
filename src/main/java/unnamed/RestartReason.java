package unnamed;

/**
 * Why the program must be restarted: the shop groups or a POS's warehouse changed.
 */
enum RestartReason {
    RequiredRestartFromGroups, RequiredRestartFromBufforPos;
}
