package ru.fenneren.vast3;

/**
 * Held in lists by the model (Linear), but never read from or written to XML.
 */
public class CreativeExtension {
}
