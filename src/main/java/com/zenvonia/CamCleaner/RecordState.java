package com.zenvonia.CamCleaner;

/**
 * State of the records tab.
 */
class RecordState {
}
