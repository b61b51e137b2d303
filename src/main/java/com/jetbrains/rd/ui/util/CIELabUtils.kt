/*
 * Converts colors between RGB components in the 0 to 1 range and L*a*b* by passing through XYZ in
 * both directions. fromRGB linearizes each channel, applies a 3x3 matrix, clamps to the white
 * point range and then applies a cube-root curve relative to xyz_D65; toRGB runs the inverse steps
 * and gamma-encodes the result. Both public methods read only the first three elements of their
 * input and return new three-element arrays. The only shared state is the constant white point
 * array used by both XYZ steps.
 */
package com.jetbrains.rd.ui.util

object CIELabUtils {

    /**
     * Convert RGB (with values from 0 to 1) to L*a*b*
     * Output vector has length 3
     */
    fun fromRGB( rgbvalue: FloatArray ) : FloatArray {
        return XYZtoLab(RGBtoXYZ(rgbvalue))
    }

    /**
     * Convert L*a*b* to RGB (with values from 0 to 1)
     * Output vector has length 3
     */
    fun toRGB( colorvalue: FloatArray ) : FloatArray {
        return XYZtoRGB(LabtoXYZ(colorvalue))
    }


    // CIE -------------------------------------------------------------------------
    private fun RGBtoXYZ(rgb: FloatArray) : FloatArray
    {
        var r = rgb[0]
        var gg = rgb[1]
        var b = rgb[2]

        // Channels above 0.04045 go through a power curve with exponent 2.2 and smaller ones are
        // divided by 12.92, so 0.5 becomes about 0.243 and 0.02 becomes about 0.00155.
        r = if (r > 0.04045f) Math.pow((r + 0.055) / 1.055, 2.2).toFloat() else (r / 12.92f)
        gg = if (gg > 0.04045f) Math.pow((gg + 0.055) / 1.055, 2.2).toFloat() else (gg / 12.92f)
        b = if (b > 0.04045f) Math.pow((b + 0.055) / 1.055, 2.2).toFloat() else (b / 12.92f)

        var x = 0.4124f * r + 0.3576f * gg + 0.1805f * b
        var y = 0.2126f * r + 0.7152f * gg + 0.0722f * b
        var z = 0.0193f * r + 0.1192f * gg + 0.9505f * b

        /* Clamp each value to the range of the D65 white point */
        if (x > 0.9505f) x = 0.9505f
        if (y > 1f) y = 1f
        if (z > 1.089f) z = 1.089f
        if (x < 0) x = 0f
        if (y < 0) y = 0f
        if (z < 0) z = 0f

        return floatArrayOf( x, y, z )
    }

    /**
     * The XYZ steps divide by these components and clamp to them, in the same X, Y, Z order as the
     * arrays passed between them.
     */
    private val xyz_D65 = floatArrayOf(0.9505f, 1.0000f, 1.089f)

    private fun XYZtoLab(xyz: FloatArray) : FloatArray {
        val X = xyz[0]
        val Y = xyz[1]
        val Z = xyz[2]

        // Each component is divided by its white point value before the curve, so RGB white (1, 1,
        // 1) yields L of about 100 and a and b of about 0.
        val L = 116f * labNonlinear(Y / xyz_D65[1]) - 16
        val a = 500f * (labNonlinear(X / xyz_D65[0]) - labNonlinear(Y / xyz_D65[1]))
        val b = 200f * (labNonlinear(Y / xyz_D65[1]) - labNonlinear(Z / xyz_D65[2]))

        return floatArrayOf( L, a, b )
    }


    // LAB -------------------------------------------------------------------------
    private fun LabtoXYZ(lab: FloatArray) : FloatArray {
        // Above this threshold on the f values the cube is taken; below it the linear branch
        // undoes the linear segment of labNonlinear.
        val e = 0.20689656f

        val L = lab[0]
        val a = lab[1]
        val b = lab[2]

        // compute fx fy fz
        val fY = (L + 16f) / 116f
        val fX = fY + a / 500f
        val fZ = fY - b / 200f

        // For example, L=50 with a=b=0 gives fY=66/116≈0.569, which is above e, so Y≈0.569³≈0.184.
        val X = if (fX > e) xyz_D65[0] * (fX * fX * fX) else (fX - 0.13793103f) * 3 * (e * e) *
                xyz_D65[0]
        val Y = if (fY > e) xyz_D65[1] * (fY * fY * fY) else (fY - 0.13793103f) * 3 * (e * e) *
                xyz_D65[1]
        val Z = if (fZ > e) xyz_D65[2] * (fZ * fZ * fZ) else (fZ - 0.13793103f) * 3 * (e * e) *
                xyz_D65[2]

        // Clamping keeps out-of-gamut Lab input from producing negative XYZ or values above the
        // white point.
        return floatArrayOf(
            if (X > 0.9505f) 0.9505f else if (X < 0f) 0f else X,
            if (Y > 1f) 1f else if (Y < 0f) 0f else Y,
            if (Z > 1.089f) 1.089f else if (Z < 0f) 0f else Z
        )
    }

    private fun XYZtoRGB(xyz: FloatArray) : FloatArray {
        val X = xyz[0]
        val Y = xyz[1]
        val Z = xyz[2]

        var r = 3.241f * X - 1.5374f * Y - 0.4986f * Z
        var g = -0.9692f * X + 1.876f * Y + 0.0416f * Z
        var b = 0.0556f * X - 0.204f * Y + 1.057f * Z

        val channel = floatArrayOf(r, g, b)
        // Each channel is gamma-encoded with exponent 1/2.2 above 0.0031308 or scaled by 12.92
        // below it, then clamped, so every output lies in 0..1.
        for(i in 0..2) {
            // Gamma Correction
            channel[i] = if (channel[i] > 0.0031308f)
                1.055f * Math.pow(channel[i].toDouble(), (1.0 / 2.2)).toFloat() - 0.055f
            else
                12.92f * channel[i]

            if (channel[i] > 1f) channel[i] = 1f
            if (channel[i] < 0) channel[i] = 0f
        }
        return channel
    }


    // Helpers ---------------------------------------------------------------------
    /**
     * @param t is float value ranged from 0 to 1
     */
    private fun labNonlinear(t: Float) : Float {
        // Inputs above 0.008856 take the cube root and smaller ones use the linear segment, so
        // t=0.001 gives 0.007787+0.13793≈0.1457.
        val f = if(t > 0.008856f) Math.pow(t.toDouble(), (1/3.0)).toFloat() else 7.787f * t + 0.13793103f

        return f
    }

}
