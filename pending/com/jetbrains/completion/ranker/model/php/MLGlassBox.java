/*
 * Scores a feature vector by summing the outputs of the 22 tree functions, Tree0 through Tree21,
 * each multiplied by the same weight.
 */
package com.jetbrains.completion.ranker.model.php;

public class MLGlassBox {
    /**
     * The weight 0.045454545454545456 is 1/22, so with exactly 22 terms the result is the plain
     * mean of the tree outputs; for example, if every tree returned 0.5 the sum would be 22 × 0.5
     * / 22 = 0.5. Adding or dropping a term without changing the weight means the weights no
     * longer sum to one.
     */
    public static double makePredict(double[] features) {
        double result = 0.0;
        result += Tree0.calcTree(features) * 0.045454545454545456;
        result += Tree1.calcTree(features) * 0.045454545454545456;
        result += Tree2.calcTree(features) * 0.045454545454545456;
        result += Tree3.calcTree(features) * 0.045454545454545456;
        result += Tree4.calcTree(features) * 0.045454545454545456;
        result += Tree5.calcTree(features) * 0.045454545454545456;
        result += Tree6.calcTree(features) * 0.045454545454545456;
        result += Tree7.calcTree(features) * 0.045454545454545456;
        result += Tree8.calcTree(features) * 0.045454545454545456;
        result += Tree9.calcTree(features) * 0.045454545454545456;
        result += Tree10.calcTree(features) * 0.045454545454545456;
        result += Tree11.calcTree(features) * 0.045454545454545456;
        result += Tree12.calcTree(features) * 0.045454545454545456;
        result += Tree13.calcTree(features) * 0.045454545454545456;
        result += Tree14.calcTree(features) * 0.045454545454545456;
        result += Tree15.calcTree(features) * 0.045454545454545456;
        result += Tree16.calcTree(features) * 0.045454545454545456;
        result += Tree17.calcTree(features) * 0.045454545454545456;
        result += Tree18.calcTree(features) * 0.045454545454545456;
        result += Tree19.calcTree(features) * 0.045454545454545456;
        result += Tree20.calcTree(features) * 0.045454545454545456;
        result += Tree21.calcTree(features) * 0.045454545454545456;
        return result;
    }
}
