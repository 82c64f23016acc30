package ru.valvoro.interfaces.adstate

/** What an ad check found. */
interface AdMeta

/** No banner to play. */
interface NoBannerAdMeta : AdMeta

object NoBannerMeta : NoBannerAdMeta

/** A VAST banner; an exclusive one ends its roll and is followed by the roll's promo. */
data class VastAdMeta(val isExclusive: Boolean) : AdMeta
