/*
 * Converts between the serialized Scaling values and the Velvenia Scaling model, where the model's
 * IGNORE has no serialized form.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.print.models.Scaling as ScalingModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Scaling {
    /**
     * SerialName sets the string that is serialized, so "none" is used rather than the constant
     * name None.
     */
    @SerialName("none")
    None,

    @SerialName("fill")
    Fill;

    /**
     * Total mapping: every wire value has a Velvenia model counterpart.
     */
    fun toVelveniaScaling(): ScalingModel {
        return when (this) {
            None -> {
                ScalingModel.NONE
            }

            Fill -> {
                ScalingModel.FILL
            }

        }
    }

    companion object {
        /**
         * Returns null for IGNORE, so callers must handle a missing value; a round trip through
         * toVelveniaScaling never yields IGNORE.
         */
        fun fromVelveniaScaling(scaling: ScalingModel): Scaling? {
            return when (scaling) {
                ScalingModel.NONE -> {
                    None
                }

                ScalingModel.FILL -> {
                    Fill
                }

                ScalingModel.IGNORE -> {
                    null
                }
            }
        }
    }
}
