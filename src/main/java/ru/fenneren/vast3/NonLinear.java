package ru.fenneren.vast3;

/**
 * Held in lists by the model (NonLinearAds), but never read from or written to XML.
 */
public class NonLinear {
}
