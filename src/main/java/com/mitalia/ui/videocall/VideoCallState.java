package com.mitalia.ui.videocall;

/**
 * Which panel the call screen shows and how its teardown behaves.
 */
public enum VideoCallState {
  INCOMING,
  OUTGOING,
  STREAM
}
