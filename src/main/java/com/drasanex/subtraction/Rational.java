package com.drasanex.subtraction;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class Rational {

    public int num;
    public int denom;

    /**
     * Scales by 10 per digit after the point, then reduces: 123.456 gives 123456/1000, gcd 8, so
     * 15432/125. Digits are counted on the value rounded to nine decimals, so that the power of
     * ten fits in an int (0.1 + 0.2 gives 3/10), and an exponent form such as 1.0E-5 counts five.
     */
    public Rational(double f){
        // Integral values strip to a negative scale, e.g. 100.0 becomes 1E+2 with scale -2, so
        // Math.max clamps the count to 0 and the denominator stays 1.
        int count_dec = Math.max(0, new BigDecimal(String.valueOf(f)).setScale(9, RoundingMode.HALF_UP).stripTrailingZeros().scale());
        int count_mul = 1;
        for (int i = 0; i < count_dec; i++){
            f = f * 10;
            count_mul = count_mul * 10;
        }
        int val = (int)Math.round(f);
        num = val;
        denom = count_mul;
        int mcd = MaximoComunDivisor(num, denom);
        // A pair already divided by its gcd has gcd 1, so this body runs at most once; f = 0 gives
        // gcd(0, 1) = 1 and stays 0/1.
        while(mcd > 1){
            num = val / mcd;
            denom = denom /mcd;
            mcd = MaximoComunDivisor(num, denom);
        }
    }

    public Rational(int n, int d){
        num = n;
        denom = d;
    }

    public void simplificar(){
        int num1 = num;
        int num2 = denom;

        int mcd = MaximoComunDivisor(Math.abs(num), Math.abs(denom));


        // Each pass divides the saved originals, not the running values, and it runs only while
        // both parts exceed 1 in size; 6/-4 gives gcd 2 and becomes 3/-2, keeping the sign where
        // it was.
        while(Math.abs(mcd) > 1 && Math.abs(denom) > 1 && Math.abs(num) > 1 && mcd <= Math.abs(denom) && mcd <= Math.abs(num)){
            num = num1 / mcd;
            denom = num2 / mcd;

            System.out.println("SIMPLIF: " + num + " - " + denom + " MCD: "+mcd);

            mcd = MaximoComunDivisor(Math.abs(num), Math.abs(denom));
        }
    }

    public float toDouble(){
        float f = denom == 1 ? num : (float)num / (float)denom;
        return f;
    }

    public String toString(){
        String str_out;

        str_out = denom == 1 ? String.valueOf(num) : String.valueOf(num) + "/" + String.valueOf(denom);

        return str_out;
    }

    public static void main(String args[]){
        Rational f = new Rational(123.456);
        System.out.println(f);
    }

    public static int MaximoComunDivisor(int p, int q) {

        int m, n, calc_mcd;
        BigInteger mcd;
        m = p;
        n = q;

        BigInteger bignum1 = new BigInteger("" + m);
        BigInteger bignum2 = new BigInteger("" + n);
        mcd = bignum1.gcd(bignum2);
        calc_mcd = mcd.intValue();



        return calc_mcd;
    }


    public static int MinimoComunMultiplo(int p, int q) {

        int mcm;
        int mcd;

        mcd = MaximoComunDivisor(p, q);
        // 4 and 6 give 24 / 2 = 12; when both are zero the gcd is 0 and the division throws
        // ArithmeticException.
        mcm = (p * q) / (mcd);
        return mcm;
    }

}
