package ru.valvoro.models

/**
 * Названия событий VPAID.
 */
object VPAIDEvents {
    /**
     * Событие возникает, когда рекламный ролик загружен.
     */
    var AD_LOADED: String = "AdLoaded"

    /**
     * Событие возникает на событие, когда рекламный ролик поставлен на паузу.
     */
    var AD_PAUSED: String = "AdPaused"

    /**
     * Событие возникает при возобновлении воспроизведения рекламного ролика.
     */
    var AD_PLAYING: String = "AdPlaying"

    /**
     * Событие возникает, когда пользователь пропускает рекламный ролик.
     */
    var AD_SKIPPED: String = "AdSkipped"

    /**
     * Событие возникает на событие, когда рекламный ролик начинает воспроизводиться.
     */
    var AD_STARTED: String = "AdStarted"

    /**
     * Событие возникает на событие остановки воспроизведения рекламного ролика.
     */
    var AD_STOPPED: String = "AdStopped"

    /**
     * Событие возникает на событие, когда пользователь сворачивает окно
     * рекламы.
     */
    var AD_USER_MINIMIZE: String = "AdUserMinimize"

    /**
     * Событие возникает на событие, когда пользователь соглашается с предложением
     * рекламодателя и принимает его.
     */
    var AD_USER_ACCEPT_INVITATION: String = "AdUserAcceptInvitation"

    /**
     * Событие возникает на событие, когда пользователь закрывает окно с рекламой.
     */
    var AD_USER_CLOSE: String = "AdUserClose"

    /**
     * Событие возникает на событие изменения уровня звука.
     */
    var AD_VOLUME_CHANGE: String = "AdVolumeChange"

    /**
     * Событие возникает на событие срабатывания показа рекламы.
     */
    var AD_IMPRESSION: String = "AdImpression"

    /**
     * Событие возникает в случае начала просмотра рекламного ролика.
     */
    var AD_VIDEO_START: String = "AdVideoStart"

    /**
     * Событие возникает при просмотре первой четверти рекламы.
     */
    var AD_VIDEO_FIRST_QUARTILE: String = "AdVideoFirstQuartile"

    /**
     * Событие возникает при просмотре половины рекламы.
     */
    var AD_VIDEO_MID_POINT: String = "AdVideoMidPoint"

    /**
     * Событие возникает при просмотре трёх четвертей рекламы.
     */
    var AD_VIDEO_THIRD_QUARTILE: String = "AdVideoThirdQuartile"

    /**
     * Событие возникает при просмотре 100% рекламы.
     */
    var AD_VIDEO_COMPLETE: String = "AdVideoComplete"

    /**
     * Событие поступает в случае, если пользователь включил звук на плеере.
     */
    var AD_UNMUTE: String = "AdUnmute"

    /**
     * Событие случается, когда пользователь отключает звук на плеере.
     */
    var AD_MUTE: String = "AdMute"
}
