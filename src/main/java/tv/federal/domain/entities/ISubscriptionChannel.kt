/*
 * Extends a channel with a preview logo url and a sort order.
 */
package tv.federal.domain.entities

interface ISubscriptionChannel : IChannel {
    val logoPreview: String
    val sortOrder: Int
}
