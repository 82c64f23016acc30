package ru.valvoro.ctc_android_adsdk

import ru.valvoro.interfaces.PlayerListener

/**
 * Implementations also receive player callbacks through PlayerListener.
 */
interface AdController : PlayerListener {

    /**
     *  Инициализация контроллера рекламы.
     *  @param initData - данные определенной платформы, для отображения рекламы в разных контейнерах
     *  @param jsonPath - идентификатор дата-файла на сервисе valvoro api для рандомной рекламы
     */
    @Throws(Exception::class)
    fun initialize(initData: Any, jsonPath: String? = null)

    fun cancel()

    fun refresh()

    /**
     * Empty companion allows extension functions to be called as AdController.someName.
     */
    companion object
}
