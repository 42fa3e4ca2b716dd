// Stand-in for Amazon GameCircle's Whispersync ConflictStrategy.
package com.amazon.ags.constants.whispersync;

public enum ConflictStrategy { PLAYER_SELECT, AUTO_RESOLVE_TO_CLOUD, AUTO_RESOLVE_TO_IGNORE }
