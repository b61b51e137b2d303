package com.jetbrains.completion.ranker.model.php;

/**
 * Holds one fixed decision tree as nested comparisons. There are no fields and no state, so every
 * call with the same input returns the same value, and concurrent calls cannot affect each other.
 */
public class Tree20 {
  // Evaluates one decision tree of the ranking model on the given feature vector.
  public static double calcTree(double[] feature) {
    // Root split: 9550.5 goes down this branch and 9551.0 skips the whole block, continuing at the
    // feature[25] test further down. Every threshold and leaf below was chosen together with this
    // split, so changing one value moves inputs into subtrees whose leaves were never meant for
    // them.
    if (feature[35] <= 9550.5) {
      // Thresholds ending in .5 fall halfway between whole numbers, so for integer-valued features
      // this separates 0 from 1 and above (here 0.5). A fractional input such as 0.3 still goes
      // left, because only the <= comparison decides the branch.
      if (feature[3] <= 0.5) {
        // Very small thresholds like this one only decide the path through an exact double
        // comparison. Rounding or rescaling the input by even a tiny amount can move a value
        // across it.
        if (feature[17] <= 0.0001719168940326199) {
          if (feature[6] <= 30.5) {
            if (feature[25] <= 0.40833333134651184) {
              // Negative thresholds such as -1152.5 show that features 21 and 22 can take large
              // negative values. The tree must not assume non-negative input for these indices.
              if (feature[21] <= -1152.5) {
                if (feature[0] <= 0.5) {
                  if (feature[6] <= 0.5) {
                    // Index 21 is tested again below -1152.5 with a tighter bound, -1302.0. Nested
                    // splits on one feature narrow its interval: this branch holds values <=
                    // -1302.0, and the fall-through at the feature[8] test holds values in
                    // (-1302.0, -1152.5].
                    if (feature[21] <= -1302.0) {
                      if (feature[30] <= 190.0) {
                        // Leaves of exactly 0.0 or 1.0 are the extreme scores. Callers that
                        // combine this tree's output with other values receive these unchanged.
                        return 0.0;
                      }
                      if (feature[14] <= 2.5) {
                        if (feature[33] <= 39.0) {
                          return 1.0;
                        }
                        return 0.0;
                      }
                      return 1.0;
                    }
                    // This threshold sits just above 0.9, so an input of exactly 0.9 goes left and
                    // 0.9000001 goes right.
                    if (feature[8] <= 0.9000000059604645) {
                      if (feature[13] <= 20.5) {
                        if (feature[18] <= 3.3005479053827e-05) {
                          return 0.0;
                        }
                        return 1.0;
                      }
                      if (feature[33] <= 23.0) {
                        return 0.0;
                      }
                      // This leaf equals 1/9. Other leaves have the same small-fraction form, such
                      // as 1/3 and 0.25, and each is returned as the score with no scaling.
                      return 0.1111111111111111;
                    }
                    if (feature[14] <= 2.5) {
                      if (feature[31] <= 1.5) {
                        return 1.0;
                      }
                      return 0.0;
                    }
                    return 1.0;
                  }
                  // feature[6] is greater than 0.5 here, because the test on line 14 failed. This
                  // block therefore only sees positive values of index 6 within the narrowed
                  // feature[21] range.
                  if (feature[10] <= 0.6092437207698822) {
                    if (feature[9] <= 0.9749999940395355) {
                      if (feature[6] <= 6.5) {
                        if (feature[9] <= 0.7346041202545166) {
                          return 0.9288135593220339;
                        }
                        return 0.3333333333333333;
                      }
                      if (feature[31] <= 2.5) {
                        return 0.9411764705882353;
                      }
                      return 0.6708860759493671;
                    }
                    if (feature[13] <= 237.5) {
                      if (feature[10] <= 0.4272727370262146) {
                        return 0.8928571428571429;
                      }
                      return 0.981042654028436;
                    }
                    return 0.0;
                  }
                  if (feature[13] <= 30.5) {
                    return 0.0;
                  }
                  if (feature[9] <= 0.8421052694320679) {
                    if (feature[33] <= 22.5) {
                      return 0.0;
                    }
                    return 1.0;
                  }
                  return 1.0;
                }
                if (feature[11] <= 0.9807692170143127) {
                  if (feature[15] <= 0.000033282474760198966) {
                    if (feature[21] <= -1202.5) {
                      if (feature[9] <= 0.03333333507180214) {
                        return 0.0;
                      }
                      if (feature[10] <= 0.16250000149011612) {
                        return 1.0;
                      }
                      return 0.0;
                    }
                    if (feature[33] <= 4.5) {
                      if (feature[10] <= 0.0416666679084301) {
                        return 0.0;
                      }
                      return 1.0;
                    }
                    return 0.0;
                  }
                  if (feature[11] <= 0.06203007698059082) {
                    return 1.0;
                  }
                  if (feature[13] <= 19.5) {
                    return 1.0;
                  }
                  return 0.0;
                }
                if (feature[10] <= 0.3632653057575226) {
                  return 0.0;
                }
                return 1.0;
              }
              // Index 6 is split at both negative and positive points (-0.5 here, then 2.5 and 6.5
              // elsewhere), so it is treated as a signed quantity. A value of 0 takes the
              // fall-through branch at the feature[0] test, because 0 > -0.5.
              if (feature[6] <= -0.5) {
                if (feature[2] <= 0.5) {
                  // -5.5 against -0.5 divides negative values of index 6 into two ranges: <= -5.5,
                  // and (-5.5, -0.5].
                  if (feature[6] <= -5.5) {
                    if (feature[33] <= 0.5) {
                      if (feature[29] <= 2.5) {
                        if (feature[34] <= 2.5) {
                          return 0.06179775280898876;
                        }
                        return 0.2;
                      }
                      if (feature[13] <= 13.5) {
                        return 0.375;
                      }
                      return 0.1452991452991453;
                    }
                    if (feature[25] <= 0.27619048953056335) {
                      if (feature[15] <= 0.4532075524330139) {
                        return 0.0037640027433946243;
                      }
                      return 1.0;
                    }
                    if (feature[17] <= 0.000049751492042560130) {
                      return 0.01311680199875078;
                    }
                    return 0.09345794392523364;
                  }
                  if (feature[34] <= 1.5) {
                    if (feature[13] <= 9.5) {
                      if (feature[17] <= 0.00016509969282196835) {
                        return 0.09888059701492537;
                      }
                      return 0.8571428571428571;
                    }
                    if (feature[18] <= 0.012953453231602907) {
                      return 0.028163950143815914;
                    }
                    return 0.29411764705882354;
                  }
                  if (feature[22] <= -1136.5) {
                    if (feature[38] <= 0.5) {
                      return 0.06987951807228916;
                    }
                    return 0.25757575757575757;
                  }
                  if (feature[33] <= 0.5) {
                    return 0.14285714285714285;
                  }
                  return 0.0044255620463798905;
                }
                if (feature[22] <= -1141.0) {
                  if (feature[1] <= 0.5) {
                    if (feature[18] <= 0.0000017611524754101993) {
                      if (feature[15] <= 0.000019089246961812023) {
                        return 0.21621621621621623;
                      }
                      return 0.6394230769230769;
                    }
                    return 0.0;
                  }
                  if (feature[12] <= 0.3181818276643753) {
                    if (feature[30] <= 165.0) {
                      return 0.7083333333333334;
                    }
                    return 0.9866666666666667;
                  }
                  if (feature[12] <= 0.38846318423748016) {
                    return 0.0;
                  }
                  return 0.875;
                }
                if (feature[10] <= 0.16547619551420212) {
                  if (feature[19] <= 0.5) {
                    if (feature[18] <= 0.12753084301948547) {
                      return 0.009688581314878892;
                    }
                    return 0.6;
                  }
                  if (feature[24] <= 0.5) {
                    return 0.1400862068965517;
                  }
                  return 0.01915991156963891;
                }
                if (feature[24] <= 0.5) {
                  if (feature[19] <= 0.5) {
                    return 0.05263157894736842;
                  }
                  return 0.6607142857142857;
                }
                if (feature[8] <= 0.875) {
                  return 0.0;
                }
                return 0.8;
              }
              if (feature[0] <= 0.5) {
                if (feature[24] <= 1.5) {
                  if (feature[6] <= 2.5) {
                    if (feature[21] <= 0.5) {
                      if (feature[6] <= 0.5) {
                        return 0.12648401826484018;
                      }
                      return 0.3835616438356164;
                    }
                    if (feature[6] <= 0.5) {
                      return 0.013925729442970823;
                    }
                    return 0.15;
                  }
                  if (feature[9] <= 0.4721362292766571) {
                    if (feature[6] <= 6.5) {
                      return 0.15119685602000715;
                    }
                    return 0.06410923892464976;
                  }
                  if (feature[6] <= 5.5) {
                    return 0.23006833712984054;
                  }
                  return 0.14973385790326313;
                }
                if (feature[17] <= 0.000010579203717497876) {
                  if (feature[6] <= 4.5) {
                    if (feature[10] <= 0.527046799659729) {
                      return 0.6007556675062973;
                    }
                    return 0.13170731707317074;
                  }
                  if (feature[2] <= 0.5) {
                    return 0.24624855713736052;
                  }
                  return 0.6698113207547169;
                }
                if (feature[8] <= 0.7750000059604645) {
                  if (feature[14] <= 5.5) {
                    return 0.1073170731707317;
                  }
                  return 0.7058823529411765;
                }
                if (feature[19] <= 0.5) {
                  return 0.3333333333333333;
                }
                return 1.0;
              }
              if (feature[32] <= 1.5) {
                // A value that passed the <= 1.5 test on line 252 can also be far below zero. The
                // -1116.5 split singles out those large negative values inside the same branch.
                if (feature[32] <= -1116.5) {
                  if (feature[18] <= 0.000054685531722498126) {
                    return 0.0;
                  }
                  if (feature[13] <= 34.5) {
                    return 1.0;
                  }
                  return 0.0;
                }
                if (feature[25] <= 0.1180555559694767) {
                  return 0.0;
                }
                if (feature[9] <= 0.377976194024086) {
                  return 0.0016012810248198558;
                }
                return 0.01948051948051948;
              }
              if (feature[33] <= 5.5) {
                if (feature[14] <= 10.5) {
                  // This re-tests the root feature inside its left branch. It only sees values <=
                  // 9550.5, so it splits that range further at 9460.0; 9500 returns 0.2 from this
                  // leaf pair.
                  if (feature[35] <= 9460.0) {
                    return 0.0282585658777817;
                  }
                  return 0.2;
                }
                if (feature[22] <= -1.5) {
                  return 0.0;
                }
                return 0.6666666666666666;
              }
              if (feature[6] <= 5.5) {
                if (feature[11] <= 0.3867521435022354) {
                  return 0.02398732744964924;
                }
                return 0.00831353919239905;
              }
              if (feature[39] <= 0.5) {
                return 0.004028390562056398;
              }
              return 0.03896103896103896;
            }
            // Reached when feature[25] > 0.40833333134651184. This split narrows the band to
            // (0.408..., 0.775...]; larger values fall through to the feature[28] tests.
            if (feature[25] <= 0.7750000059604645) {
              if (feature[38] <= 0.5) {
                if (feature[28] <= 0.5) {
                  if (feature[6] <= 0.5) {
                    if (feature[13] <= 13.5) {
                      if (feature[6] <= -10.5) {
                        if (feature[11] <= 0.37171052396297455) {
                          return 0.07163742690058479;
                        }
                        return 0.24603174603174602;
                      }
                      if (feature[29] <= 2.5) {
                        return 0.23655913978494625;
                      }
                      return 0.4578313253012048;
                    }
                    if (feature[2] <= 0.5) {
                      if (feature[6] <= -5.5) {
                        return 0.013171759747102213;
                      }
                      return 0.11911357340720222;
                    }
                    if (feature[13] <= 37.5) {
                      return 0.5;
                    }
                    return 0.0;
                  }
                  if (feature[0] <= 0.5) {
                    if (feature[23] <= 1.75) {
                      if (feature[6] <= 5.5) {
                        return 0.6402307137707282;
                      }
                      return 0.3119065010956903;
                    }
                    if (feature[6] <= 5.5) {
                      return 0.6814500578480525;
                    }
                    return 0.40895262929161236;
                  }
                  if (feature[6] <= 3.5) {
                    if (feature[11] <= 0.4583333283662796) {
                      return 0.06896551724137931;
                    }
                    return 0.8;
                  }
                  if (feature[30] <= 5.5) {
                    return 1.0;
                  }
                  return 0.008771929824561403;
                }
                if (feature[13] <= 14.5) {
                  if (feature[15] <= 0.00005685865653504152) {
                    if (feature[6] <= 29.5) {
                      if (feature[13] <= 11.5) {
                        return 0.025280898876404494;
                      }
                      return 0.09815950920245399;
                    }
                    if (feature[31] <= 2.5) {
                      return 1.0;
                    }
                    return 0.0;
                  }
                  if (feature[22] <= -1177.0) {
                    return 1.0;
                  }
                  if (feature[15] <= 0.000057654257034300826) {
                    return 1.0;
                  }
                  return 0.18243243243243243;
                }
                if (feature[6] <= 0.5) {
                  if (feature[33] <= 2.5) {
                    return 0.6666666666666666;
                  }
                  if (feature[17] <= 0.000002425098728053854) {
                    return 0.012269938650306749;
                  }
                  return 0.13186813186813187;
                }
                if (feature[13] <= 16.5) {
                  if (feature[17] <= 0.00004576786159304902) {
                    return 0.7571428571428571;
                  }
                  return 0.11290322580645161;
                }
                if (feature[6] <= 1.5) {
                  return 0.719626168224299;
                }
                return 0.2567441860465116;
              }
              // A threshold near 1.4e-7 separates exact or near zeros from everything else. An
              // input of 0.0 goes left and 1e-6 goes right.
              if (feature[18] <= 0.00000014326134589737194) {
                if (feature[6] <= -113.5) {
                  if (feature[2] <= 0.5) {
                    if (feature[21] <= -500.5) {
                      return 1.0;
                    }
                    if (feature[30] <= 375.0) {
                      return 0.017094017094017096;
                    }
                    return 0.1935483870967742;
                  }
                  if (feature[11] <= 0.4330357164144516) {
                    if (feature[30] <= 275.0) {
                      return 0.11538461538461539;
                    }
                    return 0.7894736842105263;
                  }
                  return 1.0;
                }
                if (feature[8] <= 0.0833333358168602) {
                  if (feature[6] <= -0.5) {
                    if (feature[13] <= 13.5) {
                      return 0.10714285714285714;
                    }
                    return 0.5454545454545454;
                  }
                  if (feature[17] <= 0.00016464519285364076) {
                    return 0.13709677419354838;
                  }
                  return 1.0;
                }
                if (feature[13] <= 43.5) {
                  if (feature[9] <= 0.11451612785458565) {
                    return 0.0;
                  }
                  return 0.9354838709677419;
                }
                if (feature[2] <= 0.5) {
                  return 0.16666666666666666;
                }
                return 0.8461538461538461;
              }
              if (feature[1] <= 0.5) {
                if (feature[21] <= -501.0) {
                  if (feature[18] <= 0.0000091174201770627400) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[6] <= -23.5) {
                  if (feature[15] <= 0.013751917053014040) {
                    return 0.010903426791277258;
                  }
                  return 0.07291666666666667;
                }
                if (feature[18] <= 0.03432136029005051) {
                  return 0.060041407867494824;
                }
                return 0.7333333333333333;
              }
              if (feature[6] <= -14.5) {
                if (feature[35] <= 9042.0) {
                  if (feature[34] <= 1.5) {
                    return 0.3333333333333333;
                  }
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[6] <= 11.5) {
                if (feature[13] <= 12.0) {
                  return 0.0;
                }
                return 0.7083333333333334;
              }
              if (feature[15] <= 0.13830496958689764) {
                return 0.075;
              }
              return 0.6666666666666666;
            }
            if (feature[28] <= 0.5) {
              if (feature[23] <= 1.5) {
                if (feature[33] <= 5.5) {
                  if (feature[6] <= -2.5) {
                    if (feature[6] <= -20.5) {
                      if (feature[18] <= 0.000039090480640879830) {
                        return 0.05410821643286573;
                      }
                      return 0.15384615384615385;
                    }
                    if (feature[10] <= 0.044999999925494194) {
                      return 0.35668789808917195;
                    }
                    return 0.11224489795918367;
                  }
                  if (feature[22] <= -1152.5) {
                    if (feature[21] <= 0.5) {
                      return 0.8734567901234568;
                    }
                    return 0.35714285714285715;
                  }
                  if (feature[6] <= 5.5) {
                    return 0.8288905813658289;
                  }
                  return 0.6169303120991877;
                }
                if (feature[14] <= 3.5) {
                  if (feature[26] <= 0.75) {
                    if (feature[35] <= 4632.5) {
                      return 0.022222222222222223;
                    }
                    return 0.7777777777777778;
                  }
                  if (feature[33] <= 10.5) {
                    return 0.5981546293350303;
                  }
                  return 0.3669724770642202;
                }
                if (feature[6] <= -3.5) {
                  if (feature[18] <= 0.000016799564036773518) {
                    return 0.015625;
                  }
                  return 0.0975609756097561;
                }
                if (feature[30] <= 225.0) {
                  return 0.4992;
                }
                return 0.4005524861878453;
              }
              if (feature[6] <= -4.5) {
                if (feature[13] <= 23.5) {
                  if (feature[22] <= -1153.5) {
                    if (feature[33] <= 8.5) {
                      return 1.0;
                    }
                    return 0.7560975609756098;
                  }
                  if (feature[6] <= -40.0) {
                    return 0.18354430379746836;
                  }
                  return 0.5598958333333334;
                }
                if (feature[1] <= 0.5) {
                  if (feature[24] <= 8.5) {
                    return 0.06521739130434782;
                  }
                  return 0.8888888888888888;
                }
                return 1.0;
              }
              if (feature[6] <= 8.5) {
                if (feature[6] <= 0.5) {
                  if (feature[10] <= 0.32380953431129456) {
                    return 0.7469512195121951;
                  }
                  return 0.37142857142857144;
                }
                if (feature[6] <= 2.5) {
                  return 0.9339738851933974;
                }
                return 0.8537074148296593;
              }
              if (feature[22] <= -1152.5) {
                if (feature[18] <= 0.000398523174226284) {
                  return 0.8558951965065502;
                }
                return 0.21428571428571427;
              }
              if (feature[33] <= 5.5) {
                return 0.7754733994589721;
              }
              return 0.600387972841901;
            }
            if (feature[28] <= 2.5) {
              if (feature[6] <= -0.5) {
                if (feature[2] <= 0.5) {
                  if (feature[22] <= -1152.5) {
                    return 1.0;
                  }
                  if (feature[22] <= -1077.0) {
                    return 0.020365168539325844;
                  }
                  return 0.24242424242424243;
                }
                if (feature[13] <= 23.5) {
                  return 0.0;
                }
                if (feature[35] <= 8108.5) {
                  return 0.8947368421052632;
                }
                return 0.25;
              }
              if (feature[13] <= 13.5) {
                if (feature[31] <= 1.0) {
                  if (feature[34] <= 6.5) {
                    return 0.24;
                  }
                  return 1.0;
                }
                if (feature[24] <= 3.5) {
                  return 0.03862660944206009;
                }
                return 1.0;
              }
              if (feature[32] <= 1.5) {
                if (feature[6] <= 6.5) {
                  return 0.4339622641509434;
                }
                return 0.13541666666666666;
              }
              if (feature[15] <= 0.000012403863365761936) {
                return 0.6353467561521253;
              }
              return 0.3062015503875969;
            }
            if (feature[6] <= 0.5) {
              if (feature[2] <= 0.5) {
                if (feature[17] <= 0.00010287683107890189) {
                  if (feature[1] <= 0.5) {
                    return 0.20833333333333334;
                  }
                  return 0.7692307692307693;
                }
                if (feature[22] <= -1153.0) {
                  return 1.0;
                }
                return 0.16666666666666666;
              }
              if (feature[17] <= 0.000005063712251285324) {
                return 0.0;
              }
              if (feature[30] <= 575.0) {
                return 0.9361702127659575;
              }
              return 0.0;
            }
            if (feature[15] <= 0.00004640106089937035) {
              if (feature[30] <= 265.0) {
                if (feature[14] <= 2.5) {
                  return 0.7619047619047619;
                }
                return 0.5238095238095238;
              }
              if (feature[14] <= 2.5) {
                return 1.0;
              }
              return 0.6153846153846154;
            }
            if (feature[18] <= 0.000009622790912544588) {
              if (feature[28] <= 6.5) {
                return 0.9393939393939394;
              }
              return 0.4;
            }
            if (feature[22] <= -1177.5) {
              return 1.0;
            }
            return 0.14285714285714285;
          }
          // Reached when feature[6] > 30.5 while feature[17] is still at or below the line 9
          // threshold. From here on, feature[26] takes over as the main split.
          if (feature[26] <= 0.7638888955116272) {
            if (feature[19] <= 0.5) {
              if (feature[18] <= 0.1334862783551216) {
                if (feature[25] <= 0.39444445073604584) {
                  if (feature[1] <= 0.5) {
                    if (feature[9] <= 0.5847701132297516) {
                      if (feature[33] <= 4.5) {
                        if (feature[0] <= 0.5) {
                          return 0.04706828645920009;
                        }
                        return 0.0005629045876723895;
                      }
                      if (feature[0] <= 0.5) {
                        return 0.01313572390954986;
                      }
                      return 0.001747578159401145;
                    }
                    if (feature[21] <= -1000.5) {
                      if (feature[18] <= 0.000035546750950743444) {
                        return 0.04878048780487805;
                      }
                      return 0.4891304347826087;
                    }
                    if (feature[0] <= 0.5) {
                      return 0.10309810671256454;
                    }
                    return 0.016836335160532498;
                  }
                  if (feature[0] <= 0.5) {
                    if (feature[10] <= 0.13840996474027634) {
                      if (feature[26] <= 0.2916666716337204) {
                        return 0.09256559766763849;
                      }
                      return 0.1818805765271105;
                    }
                    if (feature[15] <= 0.0000022534702566190390) {
                      return 0.35858585858585856;
                    }
                    return 0.10662824207492795;
                  }
                  if (feature[25] <= 0.05902777798473835) {
                    return 0.0;
                  }
                  if (feature[18] <= 0.001300449192058295) {
                    return 0.012291483757682178;
                  }
                  return 0.134375;
                }
                if (feature[39] <= 0.5) {
                  if (feature[1] <= 0.5) {
                    if (feature[9] <= 0.7247474789619446) {
                      if (feature[18] <= 0.004383719060570002) {
                        return 0.04189182610388978;
                      }
                      return 0.12764418730790092;
                    }
                    if (feature[13] <= 73.5) {
                      return 0.401468788249694;
                    }
                    return 0.10588235294117647;
                  }
                  if (feature[22] <= -1146.5) {
                    if (feature[13] <= 51.5) {
                      return 0.4592920353982301;
                    }
                    return 0.21634615384615385;
                  }
                  if (feature[22] <= -1050.5) {
                    return 0.21050072921730675;
                  }
                  return 0.006172839506172839;
                }
                if (feature[38] <= 0.5) {
                  if (feature[33] <= 13.5) {
                    if (feature[22] <= -1076.5) {
                      return 0.26666666666666666;
                    }
                    return 0.7376237623762376;
                  }
                  if (feature[8] <= 0.22500000149011612) {
                    return 0.3647959183673469;
                  }
                  return 0.6453900709219859;
                }
                if (feature[21] <= -500.5) {
                  return 1.0;
                }
                if (feature[11] <= 0.6619433164596558) {
                  return 0.13756613756613756;
                }
                return 0.9230769230769231;
              }
              if (feature[25] <= 0.4642857164144516) {
                if (feature[9] <= 0.5885579884052277) {
                  if (feature[0] <= 0.5) {
                    if (feature[15] <= 0.35800330340862274) {
                      if (feature[18] <= 0.5791958272457123) {
                        return 0.10252447192168986;
                      }
                      return 0.2980769230769231;
                    }
                    if (feature[25] <= 0.22500000149011612) {
                      return 0.28415300546448086;
                    }
                    return 0.5681818181818182;
                  }
                  if (feature[23] <= 0.75) {
                    if (feature[9] <= 0.489130437374115) {
                      return 0.013526119402985074;
                    }
                    return 0.26666666666666666;
                  }
                  if (feature[7] <= 0.5) {
                    return 0.7857142857142857;
                  }
                  return 0.1235632183908046;
                }
                if (feature[28] <= 0.5) {
                  if (feature[0] <= 0.5) {
                    if (feature[18] <= 0.5838012397289276) {
                      return 0.3072916666666667;
                    }
                    return 0.7142857142857143;
                  }
                  if (feature[33] <= 5.5) {
                    return 1.0;
                  }
                  return 0.03614457831325301;
                }
                if (feature[38] <= 0.5) {
                  if (feature[10] <= 0.16987179964780807) {
                    return 0.2857142857142857;
                  }
                  return 0.8208955223880597;
                }
                if (feature[4] <= 0.5) {
                  return 0.0967741935483871;
                }
                return 0.5714285714285714;
              }
              if (feature[36] <= 0.5) {
                if (feature[8] <= 0.36666667461395264) {
                  if (feature[18] <= 0.3890007883310318) {
                    if (feature[13] <= 7.5) {
                      return 0.9444444444444444;
                    }
                    return 0.32838589981447125;
                  }
                  if (feature[20] <= 0.008249999955296516) {
                    return 0.5278396436525612;
                  }
                  return 0.8717948717948718;
                }
                if (feature[30] <= 3.0) {
                  if (feature[20] <= 0.4461499862372875) {
                    return 0.8444444444444444;
                  }
                  return 0.0;
                }
                if (feature[30] <= 240.0) {
                  return 0.46534653465346537;
                }
                return 1.0;
              }
              if (feature[11] <= 0.3798076957464218) {
                if (feature[34] <= 4.5) {
                  if (feature[35] <= 2833.5) {
                    return 0.3277310924369748;
                  }
                  return 0.74;
                }
                if (feature[20] <= 0.009850000031292439) {
                  return 0.14;
                }
                return 0.5517241379310345;
              }
              if (feature[17] <= 0.000005100739599583903) {
                if (feature[8] <= 0.1666666716337204) {
                  return 0.8045977011494253;
                }
                return 0.40186915887850466;
              }
              if (feature[9] <= 0.6237373650074005) {
                return 0.0;
              }
              return 0.17647058823529413;
            }
            if (feature[1] <= 0.5) {
              if (feature[22] <= -1153.5) {
                if (feature[2] <= 0.5) {
                  if (feature[33] <= 7.5) {
                    if (feature[30] <= 8.5) {
                      if (feature[32] <= 3.5) {
                        return 0.5212765957446809;
                      }
                      return 0.06306306306306306;
                    }
                    if (feature[13] <= 79.0) {
                      return 0.8208092485549133;
                    }
                    return 0.09375;
                  }
                  if (feature[26] <= 0.6547619104385376) {
                    if (feature[23] <= 2.541666626930237) {
                      return 0.06757634827810266;
                    }
                    return 0.010308218297730135;
                  }
                  if (feature[9] <= 0.6132478713989258) {
                    return 0.06573141758117435;
                  }
                  return 0.38405797101449274;
                }
                if (feature[22] <= -1196.0) {
                  if (feature[9] <= 0.3484848588705063) {
                    if (feature[13] <= 37.5) {
                      return 0.7431192660550459;
                    }
                    return 0.4166666666666667;
                  }
                  if (feature[15] <= 0.00002692907310120063) {
                    return 0.9692307692307692;
                  }
                  return 0.5555555555555556;
                }
                if (feature[28] <= 0.5) {
                  if (feature[11] <= 0.06666667014360428) {
                    return 0.0;
                  }
                  return 1.0;
                }
                // 5226.0 is far above the other thresholds on index 6, so only very large values
                // of that feature reach the 0.1279 leaf.
                if (feature[6] <= 5226.0) {
                  return 1.0;
                }
                return 0.12790697674418605;
              }
              if (feature[9] <= 0.8805704116821289) {
                if (feature[4] <= 0.5) {
                  if (feature[15] <= 0.1047983169555664) {
                    if (feature[35] <= 7911.5) {
                      return 0.000722505676624161;
                    }
                    return 0.016342842289947365;
                  }
                  if (feature[22] <= -1139.5) {
                    return 0.40828402366863903;
                  }
                  return 0.16666666666666666;
                }
                if (feature[22] <= -1049.5) {
                  if (feature[2] <= 0.5) {
                    return 0.038725435358168324;
                  }
                  return 0.25842696629213485;
                }
                if (feature[34] <= 1.5) {
                  return 0.018687473338012083;
                }
                return 0.004358071300073479;
              }
              if (feature[23] <= 0.75) {
                if (feature[32] <= -198.0) {
                  if (feature[5] <= 0.5) {
                    return 0.030303030303030304;
                  }
                  return 0.6666666666666666;
                }
                if (feature[0] <= 0.5) {
                  return 0.08531510107015458;
                }
                return 0.0026246719160104987;
              }
              if (feature[22] <= -1152.5) {
                if (feature[8] <= 0.7750000059604645) {
                  return 0.8448275862068966;
                }
                return 0.45454545454545453;
              }
              if (feature[24] <= 1.5) {
                return 0.2788688138256088;
              }
              return 0.12639405204460966;
            }
            if (feature[27] <= 0.75) {
              if (feature[10] <= 0.20742753148078918) {
                if (feature[2] <= 0.5) {
                  if (feature[34] <= 1.5) {
                    if (feature[39] <= 0.5) {
                      return 0.12189176011701609;
                    }
                    return 0.3448275862068966;
                  }
                  if (feature[22] <= -1141.5) {
                    return 0.6;
                  }
                  return 0.01822079314040729;
                }
                if (feature[0] <= 0.5) {
                  if (feature[15] <= 0.0035269734216853976) {
                    return 0.4618834080717489;
                  }
                  return 0.08823529411764706;
                }
                if (feature[9] <= 0.11437908560037613) {
                  return 0.012903225806451613;
                }
                return 0.15151515151515152;
              }
              if (feature[32] <= -207.5) {
                return 1.0;
              }
              if (feature[24] <= 0.5) {
                if (feature[9] <= 0.6533333361148834) {
                  return 0.55;
                }
                return 0.21686746987951808;
              }
              if (feature[33] <= 21.5) {
                return 0.1111111111111111;
              }
              return 0.6923076923076923;
            }
            if (feature[24] <= 5.5) {
              if (feature[2] <= 0.5) {
                if (feature[33] <= 8.5) {
                  if (feature[37] <= 0.5) {
                    return 0.48623853211009177;
                  }
                  return 0.7350157728706624;
                }
                if (feature[4] <= 0.5) {
                  return 0.2179591836734694;
                }
                return 0.40476190476190477;
              }
              if (feature[36] <= 0.5) {
                if (feature[30] <= 3.0) {
                  return 0.4782608695652174;
                }
                return 0.7584415584415585;
              }
              return 0.0;
            }
            if (feature[32] <= 3.5) {
              if (feature[25] <= 0.7083333432674408) {
                if (feature[11] <= 0.5257142931222916) {
                  return 0.005110732538330494;
                }
                return 0.8;
              }
              if (feature[11] <= 0.1895604468882084) {
                return 0.8888888888888888;
              }
              return 0.16666666666666666;
            }
            if (feature[10] <= 0.06979166716337204) {
              if (feature[12] <= 0.19722222536802292) {
                return 0.3068181818181818;
              }
              return 0.03773584905660377;
            }
            if (feature[15] <= 0.000005113258794153808) {
              return 0.7719298245614035;
            }
            return 0.19047619047619047;
          }
          // Reached when feature[26] > 0.7638888955116272. This split on feature[18] separates
          // small values at or below 0.00022 from the rest.
          if (feature[18] <= 0.00022262449783738703) {
            if (feature[1] <= 0.5) {
              if (feature[22] <= -1153.5) {
                if (feature[2] <= 0.5) {
                  if (feature[18] <= 0.000011337389878463000) {
                    if (feature[33] <= 8.5) {
                      if (feature[24] <= 4.5) {
                        return 0.37247474747474746;
                      }
                      return 0.688135593220339;
                    }
                    if (feature[35] <= 8851.5) {
                      return 0.21310709838107098;
                    }
                    return 0.7647058823529411;
                  }
                  if (feature[20] <= 0.009450000012293458) {
                    if (feature[24] <= 9.5) {
                      return 0.4282238442822384;
                    }
                    return 0.8297872340425532;
                  }
                  if (feature[33] <= 8.5) {
                    return 0.9850746268656716;
                  }
                  return 0.7539267015706806;
                }
                if (feature[23] <= 21.5) {
                  if (feature[10] <= 0.0704365111887455) {
                    return 1.0;
                  }
                  if (feature[13] <= 86.0) {
                    return 0.984375;
                  }
                  return 0.4444444444444444;
                }
                if (feature[33] <= 33.0) {
                  if (feature[36] <= 0.5) {
                    return 1.0;
                  }
                  return 0.0;
                }
                if (feature[12] <= 0.2489418014883995) {
                  return 0.21428571428571427;
                }
                return 1.0;
              }
              if (feature[28] <= 0.5) {
                if (feature[22] <= -1151.5) {
                  if (feature[19] <= 0.5) {
                    if (feature[30] <= 0.5) {
                      return 0.9138775510204081;
                    }
                    return 0.4200298953662182;
                  }
                  if (feature[23] <= 1.5) {
                    return 0.27868241143567435;
                  }
                  return 0.6147288657352593;
                }
                if (feature[33] <= 2.5) {
                  if (feature[30] <= 5.5) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[22] <= -13.0) {
                  return 0.010296893770379269;
                }
                return 0.08747044917257683;
              }
              if (feature[15] <= 0.00017043037223629653) {
                if (feature[33] <= 5.5) {
                  if (feature[28] <= 2.5) {
                    return 0.030555452174001307;
                  }
                  return 0.1642209966515659;
                }
                if (feature[28] <= 3.5) {
                  return 0.006980521540511389;
                }
                return 0.07396348012889366;
              }
              if (feature[15] <= 0.08766566962003708) {
                if (feature[28] <= 1.5) {
                  return 0.3089005235602094;
                }
                return 0.6118518518518519;
              }
              if (feature[33] <= 10.5) {
                return 0.9094650205761317;
              }
              return 0.0;
            }
            if (feature[22] <= -1100.5) {
              if (feature[24] <= 1.5) {
                if (feature[15] <= 0.0037923288764432073) {
                  if (feature[18] <= 0.000018920213733508717) {
                    if (feature[37] <= 0.5) {
                      return 0.41911764705882354;
                    }
                    return 0.5725190839694656;
                  }
                  if (feature[14] <= 0.5) {
                    return 0.6363636363636364;
                  }
                  return 0.275;
                }
                if (feature[10] <= 0.28409090638160706) {
                  if (feature[15] <= 0.4081405848264694) {
                    return 0.8831168831168831;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[33] <= 7.5) {
                if (feature[24] <= 2.5) {
                  if (feature[33] <= 5.5) {
                    return 0.7134786117836965;
                  }
                  return 0.515625;
                }
                if (feature[12] <= 0.4821428507566452) {
                  return 0.8063583815028902;
                }
                return 0.1;
              }
              if (feature[24] <= 3.5) {
                if (feature[37] <= 0.5) {
                  return 0.5373134328358209;
                }
                return 0.15714285714285714;
              }
              if (feature[34] <= 26.5) {
                return 0.670958512160229;
              }
              return 0.08;
            }
            if (feature[4] <= 0.5) {
              if (feature[34] <= 3.5) {
                if (feature[12] <= 0.1180555559694767) {
                  if (feature[18] <= 0.0000289905083263875) {
                    return 0.3170731707317073;
                  }
                  return 0.11;
                }
                if (feature[23] <= 1.5) {
                  return 0.2647058823529412;
                }
                return 0.5813953488372093;
              }
              if (feature[30] <= 6.0) {
                if (feature[15] <= 0.00014563956938218325) {
                  return 0.05407725321888412;
                }
                return 0.7333333333333333;
              }
              if (feature[16] <= 0.5) {
                return 0.0;
              }
              return 0.40350877192982454;
            }
            if (feature[22] <= -1051.5) {
              if (feature[29] <= 2.5) {
                if (feature[30] <= 280.0) {
                  return 0.8484848484848485;
                }
                return 0.0;
              }
              if (feature[39] <= 0.5) {
                return 0.47126436781609193;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[22] <= -1151.5) {
            if (feature[24] <= 1.5) {
              if (feature[18] <= 0.029793730936944485) {
                if (feature[33] <= 2.5) {
                  if (feature[30] <= 0.5) {
                    if (feature[13] <= 17.5) {
                      return 0.3923076923076923;
                    }
                    return 0.9464788732394366;
                  }
                  if (feature[13] <= 13.5) {
                    return 0.6818181818181818;
                  }
                  return 0.23129251700680273;
                }
                if (feature[1] <= 0.5) {
                  if (feature[33] <= 5.5) {
                    return 0.2735266604303087;
                  }
                  return 0.14836601307189543;
                }
                if (feature[13] <= 20.5) {
                  return 0.4375;
                }
                return 0.7024793388429752;
              }
              if (feature[10] <= 0.1417410746216774) {
                if (feature[33] <= 5.5) {
                  if (feature[30] <= 13.0) {
                    return 0.7309129738387613;
                  }
                  return 0.19444444444444445;
                }
                if (feature[13] <= 8.0) {
                  return 0.2581699346405229;
                }
                return 0.5974683544303797;
              }
              if (feature[18] <= 0.22738486528396606) {
                if (feature[11] <= 0.3166666775941849) {
                  return 0.7314814814814815;
                }
                return 0.29411764705882354;
              }
              if (feature[21] <= -1152.5) {
                return 0.0;
              }
              return 0.9214285714285714;
            }
            if (feature[18] <= 0.02039425540715456) {
              if (feature[24] <= 2.5) {
                if (feature[18] <= 0.002138758893124759) {
                  if (feature[33] <= 5.5) {
                    return 0.5909574468085106;
                  }
                  return 0.251063829787234;
                }
                if (feature[20] <= 0.008000000118045136) {
                  return 0.5437441204139228;
                }
                return 0.7263339070567987;
              }
              if (feature[27] <= 1.5) {
                if (feature[13] <= 9.5) {
                  return 0.8294392523364486;
                }
                return 0.6883986117997025;
              }
              if (feature[22] <= -1153.5) {
                return 0.6082474226804123;
              }
              return 0.23620689655172414;
            }
            if (feature[13] <= 3.5) {
              if (feature[18] <= 0.6970486044883728) {
                if (feature[18] <= 0.0730135515332222) {
                  return 0.8144329896907216;
                }
                return 0.5263157894736842;
              }
              return 1.0;
            }
            if (feature[18] <= 0.14716283231973648) {
              if (feature[33] <= 5.5) {
                return 0.8547750591949487;
              }
              return 0.655187637969095;
            }
            if (feature[37] <= 0.5) {
              return 0.931284677763551;
            }
            return 0.7706766917293233;
          }
          if (feature[18] <= 0.04179257154464722) {
            if (feature[5] <= 0.5) {
              if (feature[29] <= 2.5) {
                if (feature[4] <= 0.5) {
                  if (feature[34] <= 2.5) {
                    return 0.14779602420051857;
                  }
                  return 0.05399437976716178;
                }
                if (feature[28] <= 4.5) {
                  return 0.26666666666666666;
                }
                return 0.7446808510638298;
              }
              if (feature[17] <= 0.0000088323613454122100) {
                if (feature[18] <= 0.010026132687926292) {
                  return 0.27692307692307694;
                }
                return 0.5275590551181102;
              }
              if (feature[17] <= 0.00017029217269737273) {
                return 0.05025125628140704;
              }
              return 1.0;
            }
            if (feature[17] <= 0.00005911109292355832) {
              if (feature[6] <= 522.5) {
                if (feature[18] <= 0.02724979631602764) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[14] <= 2.5) {
                return 0.639344262295082;
              }
              return 0.0;
            }
            if (feature[1] <= 0.5) {
              if (feature[29] <= 2.5) {
                return 0.03571428571428571;
              }
              return 0.4430379746835443;
            }
            if (feature[2] <= 0.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[34] <= 3.5) {
            if (feature[11] <= 0.03125) {
              if (feature[14] <= 0.5) {
                if (feature[9] <= 0.0555555559694767) {
                  return 0.11764705882352941;
                }
                return 0.8888888888888888;
              }
              if (feature[15] <= 0.0011722421331796795) {
                return 0.5870646766169154;
              }
              return 0.22807017543859648;
            }
            if (feature[18] <= 0.09810074046254158) {
              if (feature[9] <= 0.03125) {
                return 0.5104166666666666;
              }
              return 0.0967741935483871;
            }
            if (feature[1] <= 0.5) {
              return 0.7671957671957672;
            }
            return 0.4657534246575342;
          }
          if (feature[18] <= 0.4309857487678528) {
            if (feature[9] <= 0.4365079402923584) {
              if (feature[22] <= -1075.0) {
                return 0.4574468085106383;
              }
              return 0.15466351829988192;
            }
            if (feature[29] <= 1.5) {
              return 0.3181818181818182;
            }
            return 0.8478260869565217;
          }
          if (feature[35] <= 9036.5) {
            if (feature[15] <= 0.00014140687198960222) {
              return 0.6038461538461538;
            }
            return 0.22727272727272727;
          }
          if (feature[34] <= 16.5) {
            return 0.21739130434782608;
          }
          return 0.0;
        }
        // Reached when feature[17] exceeds the threshold on line 9. This second major subtree of
        // the left root branch is organised mainly by feature[26].
        if (feature[26] <= 0.9285714328289032) {
          if (feature[26] <= 0.4833333343267441) {
            if (feature[21] <= -1152.5) {
              if (feature[31] <= 2.5) {
                if (feature[12] <= 0.19834307581186295) {
                  if (feature[6] <= 20.5) {
                    if (feature[6] <= 5.5) {
                      if (feature[13] <= 23.5) {
                        return 1.0;
                      }
                      return 0.0;
                    }
                    if (feature[10] <= 0.5833333432674408) {
                      return 1.0;
                    }
                    return 0.0;
                  }
                  if (feature[10] <= 0.2434210553765297) {
                    if (feature[15] <= 0.000808637123554945) {
                      return 0.0;
                    }
                    if (feature[12] <= 0.16111111640930176) {
                      return 0.9333333333333333;
                    }
                    return 0.0;
                  }
                  if (feature[18] <= 0.08394820988178253) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[6] <= -17.5) {
                  return 1.0;
                }
                if (feature[15] <= 0.0480778943747282) {
                  return 0.0;
                }
                if (feature[18] <= 0.002742734272032976) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[6] <= 15.5) {
                if (feature[0] <= 0.5) {
                  if (feature[6] <= -4.0) {
                    return 0.0;
                  }
                  if (feature[6] <= 4.5) {
                    if (feature[24] <= 0.5) {
                      return 0.0;
                    }
                    return 0.995;
                  }
                  if (feature[17] <= 0.0031391697702929378) {
                    return 0.9166666666666666;
                  }
                  return 0.25;
                }
                if (feature[6] <= 3.5) {
                  if (feature[33] <= 17.5) {
                    return 1.0;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[12] <= 0.14166666753590107) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[15] <= 0.42635446786880493) {
              if (feature[0] <= 0.5) {
                if (feature[9] <= 0.6414285600185394) {
                  if (feature[18] <= 0.1998479813337326) {
                    if (feature[6] <= 34.5) {
                      if (feature[22] <= -1151.5) {
                        return 0.2;
                      }
                      return 0.08200518391882204;
                    }
                    if (feature[22] <= -1091.5) {
                      return 0.07747214484679665;
                    }
                    return 0.03729204414429254;
                  }
                  if (feature[6] <= 24.5) {
                    if (feature[15] <= 0.02884568367153406) {
                      return 0.6825396825396826;
                    }
                    return 0.2542372881355932;
                  }
                  if (feature[33] <= 9.5) {
                    return 0.24688561721404303;
                  }
                  return 0.07370517928286853;
                }
                if (feature[5] <= 0.5) {
                  if (feature[22] <= -1141.5) {
                    if (feature[21] <= -495.5) {
                      return 0.9166666666666666;
                    }
                    return 0.2847222222222222;
                  }
                  if (feature[18] <= 0.06635281071066856) {
                    return 0.09734513274336283;
                  }
                  return 0.3465909090909091;
                }
                if (feature[18] <= 0.000003633542974057491) {
                  if (feature[12] <= 0.22514619678258896) {
                    return 0.5082872928176796;
                  }
                  return 0.2536231884057971;
                }
                if (feature[22] <= -1127.0) {
                  return 0.7301587301587301;
                }
                return 0.2159400544959128;
              }
              if (feature[21] <= -1126.5) {
                if (feature[33] <= 16.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[25] <= 0.06047077849507332) {
                if (feature[18] <= 0.7500219345092773) {
                  if (feature[32] <= 1.5) {
                    return 0.000094482237339380200;
                  }
                  return 0.0024494080597189014;
                }
                if (feature[15] <= 0.00031136714096646756) {
                  return 0.4;
                }
                return 0.0;
              }
              if (feature[18] <= 0.08014990389347076) {
                if (feature[22] <= -1271.0) {
                  return 1.0;
                }
                return 0.012867274569402228;
              }
              if (feature[17] <= 0.0002143097299267538) {
                return 0.5714285714285714;
              }
              return 0.05458515283842795;
            }
            if (feature[0] <= 0.5) {
              if (feature[33] <= 6.5) {
                if (feature[18] <= 0.7137636542320251) {
                  if (feature[17] <= 0.0006008907512295991) {
                    if (feature[17] <= 0.00035927293356508017) {
                      return 0.6410256410256411;
                    }
                    return 0.26582278481012656;
                  }
                  if (feature[12] <= 0.07500000298023224) {
                    return 0.5811965811965812;
                  }
                  return 0.7625;
                }
                if (feature[33] <= 5.5) {
                  if (feature[13] <= 85.5) {
                    return 0.8571428571428571;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[1] <= 0.5) {
                if (feature[11] <= 0.5301003456115723) {
                  if (feature[22] <= -1096.5) {
                    return 0.6176470588235294;
                  }
                  return 0.3445121951219512;
                }
                if (feature[15] <= 0.4771871566772461) {
                  return 1.0;
                }
                return 0.5517241379310345;
              }
              if (feature[17] <= 0.5409591495990753) {
                if (feature[23] <= 4.5) {
                  return 0.18518518518518517;
                }
                return 0.012195121951219513;
              }
              if (feature[15] <= 0.7878498435020447) {
                return 0.8823529411764706;
              }
              return 0.0;
            }
            if (feature[12] <= 0.6458333432674408) {
              if (feature[17] <= 0.7639976143836975) {
                if (feature[10] <= 0.3500000014901161) {
                  return 0.0;
                }
                return 0.25;
              }
              return 1.0;
            }
            return 0.25;
          }
          if (feature[36] <= 0.5) {
            if (feature[21] <= -1000.5) {
              if (feature[6] <= 5102.5) {
                if (feature[22] <= -1036.0) {
                  if (feature[18] <= 0.22460561245679855) {
                    if (feature[10] <= 0.6904762089252472) {
                      if (feature[32] <= 1.5) {
                        return 0.6956521739130435;
                      }
                      return 0.985;
                    }
                    return 0.0;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[1] <= 0.5) {
                if (feature[37] <= 0.5) {
                  if (feature[15] <= 0.02540283277630806) {
                    if (feature[15] <= 0.0001182058058475377) {
                      return 0.0;
                    }
                    return 1.0;
                  }
                  if (feature[11] <= 0.2613636404275894) {
                    return 0.24;
                  }
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[17] <= 0.08264657016843557) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[9] <= 0.8819444477558136) {
              if (feature[15] <= 0.09333128854632378) {
                if (feature[18] <= 0.000002611518993944628) {
                  if (feature[6] <= 28.5) {
                    if (feature[32] <= 1.5) {
                      return 0.2849740932642487;
                    }
                    return 0.5217391304347826;
                  }
                  if (feature[15] <= 0.022445399314165115) {
                    return 0.19469026548672566;
                  }
                  return 0.37735849056603776;
                }
                if (feature[11] <= 0.8169856369495392) {
                  if (feature[18] <= 0.11271937936544418) {
                    return 0.12901912901912901;
                  }
                  return 0.46405228758169936;
                }
                if (feature[10] <= 0.017307692673057318) {
                  return 0.43343653250773995;
                }
                return 0.1702127659574468;
              }
              if (feature[15] <= 0.3743688613176346) {
                if (feature[30] <= 3.0) {
                  if (feature[14] <= 2.5) {
                    return 0.3663551401869159;
                  }
                  return 0.5228758169934641;
                }
                if (feature[33] <= 12.5) {
                  return 0.23872679045092837;
                }
                return 0.3860182370820669;
              }
              if (feature[1] <= 0.5) {
                if (feature[33] <= 8.5) {
                  return 0.8034188034188035;
                }
                return 0.4940119760479042;
              }
              if (feature[6] <= 35.0) {
                return 1.0;
              }
              return 0.2914285714285714;
            }
            if (feature[22] <= -1112.0) {
              if (feature[38] <= 0.5) {
                if (feature[20] <= 0.38964998722076416) {
                  if (feature[12] <= 0.33771930634975433) {
                    return 0.8032786885245902;
                  }
                  return 0.3333333333333333;
                }
                return 0.0;
              }
              if (feature[15] <= 0.4149369150400162) {
                return 0.0;
              }
              if (feature[14] <= 1.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[18] <= 0.08233507350087166) {
              if (feature[9] <= 0.9330357015132904) {
                if (feature[22] <= -527.0) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[12] <= 0.3095238208770752) {
                return 0.02197802197802198;
              }
              return 0.6666666666666666;
            }
            if (feature[10] <= 0.31060606241226196) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[15] <= 0.4928147941827774) {
            if (feature[15] <= 0.12127511575818062) {
              if (feature[18] <= 0.0045149128418415785) {
                if (feature[33] <= 58.5) {
                  if (feature[19] <= 0.5) {
                    if (feature[5] <= 0.5) {
                      return 0.0275049115913556;
                    }
                    return 0.06274900398406374;
                  }
                  if (feature[30] <= 135.0) {
                    return 0.16623376623376623;
                  }
                  return 0.005263157894736842;
                }
                return 1.0;
              }
              if (feature[14] <= 0.5) {
                if (feature[9] <= 0.5714285671710968) {
                  if (feature[4] <= 0.5) {
                    return 0.0967741935483871;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              if (feature[17] <= 0.00018494577670935541) {
                if (feature[15] <= 0.006564439972862601) {
                  return 0.7692307692307693;
                }
                return 0.0;
              }
              if (feature[18] <= 0.004791424376890063) {
                return 0.9;
              }
              return 0.07517482517482517;
            }
            if (feature[15] <= 0.20047102868556976) {
              if (feature[30] <= 7.5) {
                if (feature[14] <= 0.5) {
                  return 1.0;
                }
                if (feature[15] <= 0.19605499505996704) {
                  return 0.0;
                }
                return 0.5;
              }
              if (feature[23] <= 5.5) {
                return 1.0;
              }
              if (feature[14] <= 2.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[20] <= 0.0022499999031424522) {
              if (feature[12] <= 0.574999988079071) {
                if (feature[35] <= 9484.5) {
                  return 0.030927835051546393;
                }
                return 1.0;
              }
              if (feature[17] <= 0.001022616954287514) {
                return 0.0;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[9] <= 0.02380952425301075) {
            if (feature[34] <= 5.0) {
              return 1.0;
            }
            if (feature[30] <= 5.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[18] <= 0.6678529977798462) {
            if (feature[17] <= 0.3623238168656826) {
              return 1.0;
            }
            if (feature[30] <= 5.5) {
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        // Reached when feature[26] > 0.9285714328289032, so values between that and 1.0, and
        // anything larger, land in this block.
        if (feature[22] <= -1151.5) {
          if (feature[23] <= 1.5) {
            if (feature[18] <= 0.006258370820432901) {
              if (feature[15] <= 0.008006966672837734) {
                if (feature[28] <= 0.5) {
                  if (feature[21] <= -1152.5) {
                    if (feature[10] <= 0.637499988079071) {
                      if (feature[6] <= -1.0) {
                        return 0.0;
                      }
                      return 0.9928571428571429;
                    }
                    return 0.0;
                  }
                  if (feature[17] <= 0.0003830042405752465) {
                    if (feature[6] <= 0.5) {
                      return 0.1917808219178082;
                    }
                    return 0.649616368286445;
                  }
                  if (feature[13] <= 36.5) {
                    return 0.7544910179640718;
                  }
                  return 0.5583333333333333;
                }
                if (feature[34] <= 1.5) {
                  if (feature[33] <= 3.5) {
                    if (feature[30] <= 0.5) {
                      return 0.8638059701492538;
                    }
                    return 0.1864406779661017;
                  }
                  if (feature[8] <= 0.25) {
                    return 0.2751677852348993;
                  }
                  return 0.48360655737704916;
                }
                if (feature[15] <= 0.0010350659722462296) {
                  if (feature[17] <= 0.025342934764921665) {
                    return 0.1451518691588785;
                  }
                  return 0.7027027027027027;
                }
                if (feature[33] <= 6.5) {
                  return 0.4573304157549234;
                }
                return 0.08943089430894309;
              }
              if (feature[17] <= 0.0004148855368839577) {
                if (feature[15] <= 0.1657940074801445) {
                  if (feature[34] <= 1.5) {
                    if (feature[18] <= 0.005199776962399483) {
                      return 0.7362637362637363;
                    }
                    return 0.0;
                  }
                  if (feature[9] <= 0.2361111119389534) {
                    return 0.4583333333333333;
                  }
                  return 0.7567567567567568;
                }
                if (feature[14] <= 0.5) {
                  return 0.0;
                }
                if (feature[17] <= 0.0003389840276213363) {
                  return 0.96875;
                }
                return 0.7916666666666666;
              }
              if (feature[15] <= 0.03394778445363045) {
                if (feature[38] <= 0.5) {
                  if (feature[10] <= 0.04583333432674408) {
                    return 0.6290909090909091;
                  }
                  return 0.8604651162790697;
                }
                if (feature[13] <= 34.0) {
                  return 0.6153846153846154;
                }
                return 0.0;
              }
              if (feature[17] <= 0.7692818343639374) {
                if (feature[30] <= 360.0) {
                  return 0.830739299610895;
                }
                return 0.3333333333333333;
              }
              return 0.0;
            }
            if (feature[13] <= 5.5) {
              if (feature[18] <= 0.22291968017816544) {
                if (feature[15] <= 0.0054462074767798185) {
                  if (feature[33] <= 4.5) {
                    if (feature[15] <= 0.000345073887729086) {
                      return 0.3333333333333333;
                    }
                    return 0.90625;
                  }
                  if (feature[15] <= 0.0018141429172828794) {
                    return 0.38484848484848483;
                  }
                  return 0.21176470588235294;
                }
                if (feature[33] <= 5.5) {
                  if (feature[34] <= 10.0) {
                    return 0.8904109589041096;
                  }
                  return 0.0;
                }
                if (feature[18] <= 0.19317841529846191) {
                  return 0.5981308411214953;
                }
                return 0.23333333333333334;
              }
              if (feature[15] <= 0.0005473131313920021) {
                if (feature[18] <= 0.573310136795044) {
                  if (feature[15] <= 0.0003238655917812139) {
                    return 0.3333333333333333;
                  }
                  return 0.8888888888888888;
                }
                if (feature[18] <= 0.8805913925170898) {
                  return 0.22727272727272727;
                }
                return 1.0;
              }
              if (feature[17] <= 0.02177391853183508) {
                if (feature[34] <= 6.0) {
                  return 0.7901639344262295;
                }
                return 0.0;
              }
              if (feature[1] <= 0.5) {
                return 0.7241379310344828;
              }
              return 0.2727272727272727;
            }
            if (feature[32] <= 1.5) {
              if (feature[18] <= 0.14226937294006348) {
                if (feature[37] <= 0.5) {
                  if (feature[13] <= 17.5) {
                    return 0.8343558282208589;
                  }
                  return 0.6956521739130435;
                }
                if (feature[35] <= 9111.0) {
                  return 0.4519774011299435;
                }
                return 0.8888888888888888;
              }
              if (feature[33] <= 9.5) {
                if (feature[30] <= 0.5) {
                  return 0.9393530997304582;
                }
                return 0.8081534772182254;
              }
              if (feature[18] <= 0.6916880905628204) {
                return 0.17391304347826086;
              }
              return 0.7692307692307693;
            }
            if (feature[17] <= 0.0006769093160983175) {
              if (feature[33] <= 8.5) {
                if (feature[8] <= 0.75) {
                  return 0.5979557069846678;
                }
                return 0.8775510204081632;
              }
              if (feature[1] <= 0.5) {
                return 0.21428571428571427;
              }
              return 0.9;
            }
            if (feature[18] <= 0.09525616466999054) {
              if (feature[14] <= 0.5) {
                return 0.1111111111111111;
              }
              return 0.6370370370370371;
            }
            if (feature[34] <= 9.5) {
              return 0.8944281524926686;
            }
            return 0.0;
          }
          if (feature[30] <= 0.5) {
            if (feature[18] <= 0.004783236887305975) {
              if (feature[24] <= 2.5) {
                if (feature[33] <= 5.5) {
                  if (feature[15] <= 0.00020224514446454123) {
                    if (feature[15] <= 0.00019990049622720107) {
                      return 0.7878787878787878;
                    }
                    return 0.0;
                  }
                  if (feature[12] <= 0.09166666865348816) {
                    return 0.945679012345679;
                  }
                  return 0.84375;
                }
                if (feature[34] <= 4.5) {
                  if (feature[15] <= 0.0016148408758454025) {
                    return 0.6486486486486487;
                  }
                  return 0.8329621380846325;
                }
                if (feature[17] <= 0.001947720069438219) {
                  return 0.26153846153846155;
                }
                return 1.0;
              }
              if (feature[34] <= 9.5) {
                if (feature[10] <= 0.6333333551883698) {
                  if (feature[14] <= 1.5) {
                    return 0.9328756674294432;
                  }
                  return 0.8789808917197452;
                }
                return 0.3333333333333333;
              }
              if (feature[1] <= 0.5) {
                if (feature[10] <= 0.1433333344757557) {
                  return 0.8076923076923077;
                }
                return 0.0;
              }
              if (feature[33] <= 6.5) {
                return 0.7272727272727273;
              }
              return 0.2;
            }
            if (feature[33] <= 8.5) {
              if (feature[27] <= 1.5) {
                if (feature[23] <= 3.5) {
                  if (feature[13] <= 7.5) {
                    return 0.8925769462884732;
                  }
                  return 0.966129324397754;
                }
                if (feature[13] <= 10.5) {
                  return 0.9954314720812183;
                }
                return 0.9658181818181818;
              }
              if (feature[28] <= 3.5) {
                return 0.0;
              }
              if (feature[10] <= 0.03826530650258064) {
                return 0.0;
              }
              return 0.8333333333333334;
            }
            if (feature[24] <= 2.5) {
              if (feature[13] <= 54.0) {
                if (feature[13] <= 36.5) {
                  return 0.5517241379310345;
                }
                return 0.0;
              }
              return 1.0;
            }
            if (feature[15] <= 0.0003208271664334461) {
              return 0.0;
            }
            if (feature[28] <= 3.5) {
              return 0.8367346938775511;
            }
            return 0.9672131147540983;
          }
          if (feature[37] <= 0.5) {
            if (feature[38] <= 0.5) {
              if (feature[20] <= 0.0027500000869622454) {
                if (feature[33] <= 6.5) {
                  if (feature[34] <= 10.5) {
                    return 0.8389830508474576;
                  }
                  return 0.2962962962962963;
                }
                if (feature[24] <= 2.5) {
                  return 0.429042904290429;
                }
                return 0.7724795640326976;
              }
              if (feature[32] <= 8.5) {
                if (feature[13] <= 10.0) {
                  return 0.6595744680851063;
                }
                return 0.958492975734355;
              }
              return 0.0;
            }
            if (feature[6] <= 75.5) {
              if (feature[31] <= 1.0) {
                if (feature[22] <= -1201.5) {
                  return 0.8571428571428571;
                }
                return 0.46153846153846156;
              }
              if (feature[34] <= 10.5) {
                return 0.06206896551724138;
              }
              return 1.0;
            }
            if (feature[18] <= 0.11947370693087578) {
              if (feature[15] <= 0.10955632477998734) {
                return 0.6213872832369942;
              }
              return 0.8580060422960725;
            }
            if (feature[33] <= 8.5) {
              return 0.9235880398671097;
            }
            return 0.3695652173913043;
          }
          if (feature[20] <= 0.008550000144168735) {
            if (feature[19] <= 0.5) {
              if (feature[28] <= 6.5) {
                if (feature[15] <= 0.017973504029214382) {
                  return 0.25123762376237624;
                }
                return 0.42994241842610365;
              }
              if (feature[33] <= 10.5) {
                return 1.0;
              }
              return 0.631578947368421;
            }
            if (feature[33] <= 4.5) {
              if (feature[13] <= 27.5) {
                return 0.9292035398230089;
              }
              return 0.3157894736842105;
            }
            if (feature[17] <= 0.0005748835392296314) {
              return 0.0;
            }
            return 0.6818181818181818;
          }
          if (feature[30] <= 5.5) {
            if (feature[35] <= 6646.0) {
              if (feature[15] <= 0.011307504028081894) {
                return 0.4787430683918669;
              }
              return 0.8809980806142035;
            }
            if (feature[15] <= 0.06441733427345753) {
              return 0.25210084033613445;
            }
            return 0.9375;
          }
          if (feature[15] <= 0.008637051563709974) {
            if (feature[24] <= 3.5) {
              return 0.5175097276264592;
            }
            return 0.7862068965517242;
          }
          if (feature[23] <= 7.5) {
            return 0.9160447761194029;
          }
          return 0.42857142857142855;
        }
        if (feature[5] <= 0.5) {
          if (feature[15] <= 0.1354091763496399) {
            if (feature[36] <= 0.5) {
              if (feature[34] <= 2.5) {
                if (feature[33] <= 4.5) {
                  if (feature[22] <= -526.0) {
                    if (feature[15] <= 0.010279548820108175) {
                      return 0.41304347826086957;
                    }
                    return 0.8837209302325582;
                  }
                  if (feature[24] <= 1.5) {
                    return 0.0;
                  }
                  return 0.625;
                }
                if (feature[28] <= 8.0) {
                  if (feature[35] <= 8275.0) {
                    return 0.20987654320987653;
                  }
                  return 0.5833333333333334;
                }
                if (feature[10] <= 0.012500000186264515) {
                  return 1.0;
                }
                return 0.5;
              }
              if (feature[17] <= 0.0006070152157917619) {
                if (feature[31] <= 1.0) {
                  if (feature[33] <= 5.5) {
                    return 0.13008130081300814;
                  }
                  return 0.016147635524798153;
                }
                if (feature[15] <= 0.020439511550648604) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[15] <= 0.07331953197717667) {
                if (feature[23] <= 1.5) {
                  return 0.047058823529411764;
                }
                return 0.23369565217391305;
              }
              if (feature[34] <= 7.5) {
                return 0.29411764705882354;
              }
              return 0.8666666666666667;
            }
            if (feature[20] <= 0.00765000012688688) {
              if (feature[22] <= -1101.5) {
                if (feature[14] <= 0.5) {
                  if (feature[33] <= 12.0) {
                    return 0.28;
                  }
                  return 0.9375;
                }
                if (feature[14] <= 2.5) {
                  return 0.10967741935483871;
                }
                return 0.3170731707317073;
              }
              if (feature[14] <= 0.5) {
                if (feature[15] <= 0.0004804820491699502) {
                  return 0.43661971830985913;
                }
                return 0.13745019920318724;
              }
              if (feature[30] <= 4.5) {
                return 0.01721137110810288;
              }
              return 0.0825426944971537;
            }
            if (feature[18] <= 0.000566066533792764) {
              if (feature[33] <= 7.5) {
                if (feature[8] <= 0.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[17] <= 0.01629546412732452) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[13] <= 9.5) {
              return 0.0;
            }
            if (feature[33] <= 6.5) {
              return 0.0;
            }
            return 0.967741935483871;
          }
          if (feature[28] <= 2.5) {
            if (feature[36] <= 0.5) {
              if (feature[12] <= 0.1547619104385376) {
                if (feature[30] <= 7.5) {
                  if (feature[11] <= 0.18333333730697632) {
                    return 0.7732558139534884;
                  }
                  return 0.35;
                }
                if (feature[15] <= 0.2881046384572983) {
                  return 0.8;
                }
                return 0.0625;
              }
              if (feature[1] <= 0.5) {
                if (feature[12] <= 0.5416666567325592) {
                  return 0.41025641025641024;
                }
                return 0.9230769230769231;
              }
              if (feature[38] <= 0.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[30] <= 7.5) {
              if (feature[17] <= 0.21532540768384933) {
                if (feature[20] <= 0.056549999015260255) {
                  return 0.1634980988593156;
                }
                return 1.0;
              }
              return 0.0;
            }
            if (feature[30] <= 11.5) {
              return 1.0;
            }
            if (feature[34] <= 1.5) {
              return 0.5;
            }
            return 0.0;
          }
          if (feature[30] <= 3.0) {
            if (feature[36] <= 0.5) {
              if (feature[34] <= 4.5) {
                if (feature[35] <= 4550.5) {
                  return 0.7037037037037037;
                }
                return 0.0;
              }
              if (feature[1] <= 0.5) {
                return 0.3972602739726027;
              }
              return 0.07446808510638298;
            }
            if (feature[20] <= 0.00765000012688688) {
              if (feature[15] <= 0.8418354094028473) {
                return 0.0625;
              }
              return 0.2463768115942029;
            }
            if (feature[14] <= 3.0) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[15] <= 0.46555139124393463) {
            if (feature[2] <= 0.5) {
              if (feature[13] <= 100.0) {
                return 0.029411764705882353;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[9] <= 0.4000000059604645) {
            if (feature[18] <= 0.1438106708228588) {
              return 0.5;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[18] <= 0.013080510310828686) {
          if (feature[15] <= 0.014803683385252953) {
            if (feature[18] <= 0.000024330728592758533) {
              if (feature[33] <= 8.5) {
                if (feature[33] <= 7.5) {
                  if (feature[30] <= 265.0) {
                    return 0.48672566371681414;
                  }
                  return 0.8285714285714286;
                }
                if (feature[11] <= 0.9375) {
                  return 0.9545454545454546;
                }
                return 0.4;
              }
              if (feature[18] <= 0.000019037677702726796) {
                if (feature[1] <= 0.5) {
                  return 0.15517241379310345;
                }
                return 0.625;
              }
              if (feature[11] <= 0.25) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[17] <= 0.0007356335991062224) {
              if (feature[6] <= 61.5) {
                if (feature[1] <= 0.5) {
                  return 0.28846153846153844;
                }
                return 0.6081081081081081;
              }
              if (feature[12] <= 0.265625) {
                return 0.267515923566879;
              }
              return 0.05521472392638037;
            }
            if (feature[30] <= 125.0) {
              if (feature[12] <= 0.5416666567325592) {
                return 0.1388888888888889;
              }
              return 1.0;
            }
            if (feature[23] <= 1.5) {
              return 0.3684210526315789;
            }
            return 0.6214689265536724;
          }
          if (feature[12] <= 0.7083333432674408) {
            if (feature[13] <= 42.0) {
              if (feature[35] <= 7182.5) {
                if (feature[23] <= 8.0) {
                  return 0.9523809523809523;
                }
                return 0.0;
              }
              if (feature[29] <= 1.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[10] <= 0.047619049437344074) {
              return 0.0;
            }
            if (feature[18] <= 0.006003805669024587) {
              return 0.9375;
            }
            return 0.0;
          }
          return 0.0;
        }
        if (feature[17] <= 0.0007507888367399573) {
          if (feature[12] <= 0.20416666567325592) {
            if (feature[30] <= 35.0) {
              return 0.0;
            }
            if (feature[33] <= 20.0) {
              if (feature[17] <= 0.0006877443520352244) {
                return 0.9020979020979021;
              }
              return 0.0;
            }
            return 0.0;
          }
          if (feature[34] <= 7.5) {
            if (feature[10] <= 0.5000000149011612) {
              if (feature[6] <= 83.5) {
                return 0.75;
              }
              return 0.07692307692307693;
            }
            return 1.0;
          }
          if (feature[22] <= -1101.5) {
            if (feature[34] <= 11.5) {
              return 0.2;
            }
            return 0.8333333333333334;
          }
          if (feature[18] <= 0.03631718177348375) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[14] <= 1.5) {
          if (feature[15] <= 0.1280178353190422) {
            if (feature[30] <= 65.0) {
              if (feature[34] <= 16.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[13] <= 14.5) {
              return 0.0;
            }
            return 0.9864864864864865;
          }
          return 1.0;
        }
        if (feature[6] <= 123.5) {
          if (feature[34] <= 2.5) {
            if (feature[17] <= 0.059885043650865555) {
              return 0.8947368421052632;
            }
            return 0.1;
          }
          if (feature[6] <= 11.5) {
            return 0.0;
          }
          return 0.9857142857142858;
        }
        if (feature[6] <= 157.0) {
          return 0.0;
        }
        if (feature[18] <= 0.09781201928853989) {
          return 0.125;
        }
        return 1.0;
      }
      // Reached when feature[3] > 0.5 (the line 8 test failed) with feature[35] still <= 9550.5.
      if (feature[22] <= -1078.5) {
        if (feature[33] <= 1.5) {
          if (feature[36] <= 0.5) {
            if (feature[30] <= 0.5) {
              if (feature[14] <= 1.5) {
                if (feature[32] <= 0.5) {
                  return 1.0;
                }
                if (feature[34] <= 5.5) {
                  if (feature[14] <= 0.5) {
                    if (feature[34] <= 3.5) {
                      if (feature[13] <= 9.5) {
                        return 0.2;
                      }
                      return 0.42105263157894735;
                    }
                    return 1.0;
                  }
                  if (feature[23] <= 0.5) {
                    if (feature[17] <= 0.1844407059252262) {
                      return 1.0;
                    }
                    return 0.14285714285714285;
                  }
                  if (feature[17] <= 0.5608031153678894) {
                    return 0.0;
                  }
                  return 0.11764705882352941;
                }
                return 1.0;
              }
              if (feature[34] <= 3.5) {
                if (feature[34] <= 1.5) {
                  if (feature[14] <= 4.5) {
                    if (feature[10] <= 0.2916666716337204) {
                      if (feature[18] <= 0.00010035340164904483) {
                        return 0.6666666666666666;
                      }
                      return 0.918918918918919;
                    }
                    if (feature[17] <= 0.26590538769960403) {
                      return 0.8181818181818182;
                    }
                    return 0.3125;
                  }
                  if (feature[15] <= 0.39592961966991425) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[17] <= 0.10248093167319894) {
                  if (feature[18] <= 0.00018232754518976435) {
                    if (feature[34] <= 2.5) {
                      return 0.38461538461538464;
                    }
                    return 1.0;
                  }
                  return 1.0;
                }
                if (feature[15] <= 0.8160697817802429) {
                  if (feature[18] <= 0.0000783057730586733700) {
                    return 0.10256410256410256;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              if (feature[15] <= 0.8258614242076874) {
                return 1.0;
              }
              return 0.6666666666666666;
            }
            if (feature[15] <= 0.84651979804039) {
              if (feature[17] <= 0.012921156827360392) {
                if (feature[18] <= 0.009827568253967911) {
                  if (feature[5] <= 0.5) {
                    if (feature[13] <= 71.5) {
                      if (feature[34] <= 3.5) {
                        return 0.1724137931034483;
                      }
                      return 0.46296296296296297;
                    }
                    return 1.0;
                  }
                  if (feature[14] <= 1.5) {
                    if (feature[34] <= 3.5) {
                      return 0.09090909090909091;
                    }
                    return 1.0;
                  }
                  if (feature[6] <= -5.5) {
                    return 0.14285714285714285;
                  }
                  return 0.9;
                }
                return 1.0;
              }
              if (feature[13] <= 25.5) {
                if (feature[34] <= 4.5) {
                  if (feature[34] <= 3.5) {
                    if (feature[20] <= 0.007700000125623774) {
                      return 0.04753199268738574;
                    }
                    return 1.0;
                  }
                  if (feature[35] <= 6164.0) {
                    return 0.18181818181818182;
                  }
                  return 0.7777777777777778;
                }
                if (feature[15] <= 0.19502883404493332) {
                  if (feature[17] <= 0.08807647600769997) {
                    return 1.0;
                  }
                  return 0.5932203389830508;
                }
                if (feature[13] <= 7.5) {
                  return 0.85;
                }
                return 0.4110429447852761;
              }
              if (feature[25] <= 0.5) {
                return 1.0;
              }
              if (feature[14] <= 2.5) {
                if (feature[34] <= 4.5) {
                  return 0.1889763779527559;
                }
                return 0.7115384615384616;
              }
              if (feature[34] <= 4.5) {
                return 0.14361702127659576;
              }
              return 0.4339622641509434;
            }
            if (feature[34] <= 7.5) {
              if (feature[15] <= 0.9335407316684723) {
                if (feature[34] <= 3.5) {
                  if (feature[15] <= 0.8667083382606506) {
                    return 1.0;
                  }
                  if (feature[17] <= 0.7037876844406128) {
                    return 0.5555555555555556;
                  }
                  return 0.10344827586206896;
                }
                if (feature[18] <= 0.0002137194387614727) {
                  if (feature[17] <= 0.5584771931171417) {
                    return 0.4;
                  }
                  return 0.7931034482758621;
                }
                return 0.0;
              }
              if (feature[12] <= 0.4166666716337204) {
                if (feature[13] <= 11.0) {
                  return 0.0;
                }
                if (feature[9] <= 0.5) {
                  return 0.14925373134328357;
                }
                return 0.5;
              }
              return 1.0;
            }
            if (feature[30] <= 5.5) {
              if (feature[35] <= 3921.0) {
                if (feature[11] <= 0.5) {
                  if (feature[17] <= 0.9066767394542694) {
                    return 0.8823529411764706;
                  }
                  return 0.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            return 1.0;
          }
          if (feature[15] <= 0.8054100275039673) {
            if (feature[13] <= 8.5) {
              if (feature[13] <= 3.0) {
                if (feature[17] <= 0.8745835721492767) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[13] <= 5.5) {
                return 1.0;
              }
              if (feature[15] <= 0.8020549118518829) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[14] <= 3.5) {
              if (feature[13] <= 30.5) {
                if (feature[17] <= 0.2665010243654251) {
                  if (feature[10] <= 0.4166666716337204) {
                    if (feature[30] <= 5.5) {
                      return 0.16901408450704225;
                    }
                    return 0.5714285714285714;
                  }
                  if (feature[17] <= 0.04242176562547684) {
                    return 0.0;
                  }
                  return 0.75;
                }
                if (feature[34] <= 6.5) {
                  if (feature[12] <= 0.45000000298023224) {
                    return 0.027906976744186046;
                  }
                  return 0.07692307692307693;
                }
                if (feature[13] <= 28.0) {
                  return 0.2;
                }
                return 1.0;
              }
              if (feature[34] <= 5.5) {
                if (feature[17] <= 0.8114383518695831) {
                  return 0.0;
                }
                if (feature[14] <= 1.5) {
                  return 0.07142857142857142;
                }
                return 0.5;
              }
              if (feature[13] <= 67.5) {
                return 0.0;
              }
              return 0.6666666666666666;
            }
            if (feature[15] <= 0.801505982875824) {
              if (feature[34] <= 12.5) {
                if (feature[34] <= 1.5) {
                  if (feature[15] <= 0.334610253572464) {
                    return 0.09090909090909091;
                  }
                  return 0.5;
                }
                if (feature[17] <= 0.9002545177936554) {
                  return 0.04918032786885246;
                }
                return 1.0;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[13] <= 17.5) {
            if (feature[34] <= 7.5) {
              if (feature[15] <= 0.8104873895645142) {
                if (feature[19] <= 0.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[34] <= 3.5) {
                if (feature[18] <= 0.0006070603849366307) {
                  return 0.0;
                }
                if (feature[18] <= 0.0006697640055790544) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[17] <= 0.9059886336326599) {
                if (feature[14] <= 0.5) {
                  return 1.0;
                }
                return 0.0;
              }
              return 1.0;
            }
            if (feature[15] <= 0.816476434469223) {
              return 0.0;
            }
            if (feature[15] <= 0.8852279484272003) {
              return 0.6666666666666666;
            }
            return 1.0;
          }
          if (feature[34] <= 6.5) {
            if (feature[14] <= 0.5) {
              if (feature[30] <= 5.5) {
                return 1.0;
              }
              if (feature[15] <= 0.867529958486557) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[34] <= 3.5) {
              if (feature[13] <= 25.5) {
                if (feature[14] <= 4.0) {
                  return 0.35;
                }
                return 1.0;
              }
              if (feature[17] <= 0.844746321439743) {
                return 0.05223880597014925;
              }
              return 0.22580645161290322;
            }
            if (feature[11] <= 0.5) {
              if (feature[13] <= 63.5) {
                return 0.045454545454545456;
              }
              return 1.0;
            }
            if (feature[14] <= 1.5) {
              return 1.0;
            }
            return 0.5333333333333333;
          }
          return 1.0;
        }
        if (feature[19] <= 0.5) {
          if (feature[27] <= 1.5) {
            if (feature[37] <= 0.5) {
              if (feature[38] <= 0.5) {
                if (feature[18] <= 0.0005417997017502785) {
                  if (feature[33] <= 3.5) {
                    if (feature[15] <= 0.000093503611424239350) {
                      if (feature[32] <= 2.5) {
                        return 0.8484848484848485;
                      }
                      return 0.46875;
                    }
                    if (feature[13] <= 26.5) {
                      return 0.7323420074349443;
                    }
                    return 0.9673202614379085;
                  }
                  if (feature[18] <= 0.0005387852434068918) {
                    if (feature[6] <= 0.5) {
                      return 0.4375;
                    }
                    return 0.8943089430894309;
                  }
                  return 0.0;
                }
                if (feature[36] <= 0.5) {
                  if (feature[17] <= 0.00011013219045707956) {
                    if (feature[17] <= 0.00010965031106024980) {
                      return 0.9281328999638859;
                    }
                    return 0.4;
                  }
                  if (feature[15] <= 0.0000426260448875837) {
                    return 0.25;
                  }
                  return 0.9750845123325403;
                }
                if (feature[15] <= 0.0047034339513629675) {
                  if (feature[14] <= 2.5) {
                    return 0.825;
                  }
                  return 0.18181818181818182;
                }
                if (feature[33] <= 5.5) {
                  return 0.13043478260869565;
                }
                return 0.6363636363636364;
              }
              if (feature[15] <= 0.05183248035609722) {
                if (feature[18] <= 0.00014081910921959206) {
                  if (feature[14] <= 2.5) {
                    if (feature[10] <= 0.11250000074505806) {
                      return 0.5652173913043478;
                    }
                    return 0.09090909090909091;
                  }
                  if (feature[34] <= 2.5) {
                    return 0.8;
                  }
                  return 0.14084507042253522;
                }
                if (feature[13] <= 64.5) {
                  if (feature[14] <= 1.5) {
                    return 0.9047619047619048;
                  }
                  return 0.5557851239669421;
                }
                if (feature[23] <= 2.5) {
                  return 0.2;
                }
                return 0.835820895522388;
              }
              if (feature[35] <= 8745.5) {
                if (feature[18] <= 0.3483460396528244) {
                  if (feature[15] <= 0.07838530465960503) {
                    return 1.0;
                  }
                  return 0.6914285714285714;
                }
                if (feature[14] <= 6.5) {
                  return 0.971830985915493;
                }
                return 0.0;
              }
              if (feature[35] <= 9453.5) {
                if (feature[17] <= 0.0005186255730222911) {
                  return 0.7142857142857143;
                }
                return 0.22580645161290322;
              }
              if (feature[12] <= 0.1666666716337204) {
                return 1.0;
              }
              return 0.6666666666666666;
            }
            if (feature[13] <= 22.5) {
              if (feature[13] <= 14.5) {
                if (feature[18] <= 0.0018744137487374246) {
                  if (feature[10] <= 0.22500000149011612) {
                    if (feature[35] <= 9357.5) {
                      return 0.8246753246753247;
                    }
                    return 0.05555555555555555;
                  }
                  if (feature[10] <= 0.75) {
                    return 0.047619047619047616;
                  }
                  return 1.0;
                }
                if (feature[17] <= 0.0008556053799111396) {
                  if (feature[8] <= 0.5) {
                    return 0.9657701711491442;
                  }
                  return 0.0;
                }
                if (feature[18] <= 0.015558267012238503) {
                  return 0.47058823529411764;
                }
                return 0.9117647058823529;
              }
              if (feature[15] <= 0.02739168517291546) {
                if (feature[10] <= 0.4166666716337204) {
                  if (feature[32] <= 3.5) {
                    return 0.8271604938271605;
                  }
                  return 0.598404255319149;
                }
                if (feature[33] <= 3.5) {
                  return 0.07407407407407407;
                }
                return 0.8;
              }
              if (feature[20] <= 0.007600000128149986) {
                if (feature[15] <= 0.12556063756346703) {
                  return 0.9259259259259259;
                }
                return 0.5;
              }
              if (feature[12] <= 0.42222222685813904) {
                return 0.975609756097561;
              }
              return 0.0;
            }
            if (feature[20] <= 0.007950000115670264) {
              if (feature[33] <= 5.5) {
                if (feature[24] <= 3.5) {
                  if (feature[10] <= 0.08846154063940048) {
                    return 0.6891891891891891;
                  }
                  return 0.23333333333333334;
                }
                if (feature[32] <= -182.5) {
                  return 0.8571428571428571;
                }
                return 0.1903409090909091;
              }
              if (feature[14] <= 5.5) {
                if (feature[18] <= 0.0002800965739879757) {
                  return 0.5;
                }
                return 0.9285714285714286;
              }
              return 0.0;
            }
            if (feature[32] <= 4.5) {
              if (feature[34] <= 8.5) {
                if (feature[17] <= 0.8667823076248169) {
                  return 0.9539877300613497;
                }
                return 0.0;
              }
              if (feature[9] <= 0.10000000149011612) {
                return 0.5625;
              }
              return 1.0;
            }
            if (feature[18] <= 0.14206378906965256) {
              if (feature[18] <= 0.0008973065123427659) {
                return 0.782608695652174;
              }
              return 0.4625;
            }
            if (feature[14] <= 3.5) {
              return 0.9166666666666666;
            }
            return 1.0;
          }
          if (feature[36] <= 0.5) {
            if (feature[6] <= -67.5) {
              return 0.0;
            }
            if (feature[22] <= -1156.5) {
              if (feature[13] <= 13.5) {
                if (feature[31] <= 1.0) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[18] <= 0.0000064203970850940095) {
                return 0.0;
              }
              if (feature[23] <= 24.5) {
                return 0.7933333333333333;
              }
              return 0.375;
            }
            if (feature[24] <= 10.5) {
              if (feature[18] <= 0.0000012300030505230097) {
                return 0.0;
              }
              if (feature[35] <= 9442.0) {
                return 0.9774011299435028;
              }
              return 0.5;
            }
            if (feature[8] <= 0.8333333432674408) {
              if (feature[20] <= 0.006000000052154064) {
                return 0.7209302325581395;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[29] <= 2.5) {
            if (feature[34] <= 1.5) {
              if (feature[4] <= 0.5) {
                if (feature[35] <= 8612.5) {
                  if (feature[13] <= 22.0) {
                    return 0.1111111111111111;
                  }
                  return 0.525;
                }
                if (feature[35] <= 9272.5) {
                  return 0.0;
                }
                return 1.0;
              }
              return 1.0;
            }
            if (feature[18] <= 0.000031792627851245925) {
              if (feature[24] <= 14.0) {
                if (feature[13] <= 24.5) {
                  return 0.6666666666666666;
                }
                return 1.0;
              }
              return 0.0;
            }
            if (feature[12] <= 0.180555559694767) {
              if (feature[34] <= 32.5) {
                return 0.0975609756097561;
              }
              return 1.0;
            }
            if (feature[12] <= 0.3087606877088547) {
              return 0.5454545454545454;
            }
            return 0.18181818181818182;
          }
          if (feature[34] <= 15.5) {
            if (feature[12] <= 0.18706294149160385) {
              if (feature[22] <= -1178.0) {
                return 1.0;
              }
              if (feature[30] <= 7.0) {
                return 0.29545454545454547;
              }
              return 0.8;
            }
            if (feature[12] <= 0.6840448975563049) {
              if (feature[10] <= 0.00657894741743803) {
                return 0.8837209302325582;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[23] <= 18.5) {
            if (feature[18] <= 0.000022387542230717372) {
              return 1.0;
            }
            if (feature[11] <= 0.29864254780113697) {
              return 0.3333333333333333;
            }
            return 0.0;
          }
          return 1.0;
        }
        if (feature[16] <= 0.5) {
          if (feature[32] <= 1.5) {
            if (feature[22] <= -1103.5) {
              if (feature[22] <= -1153.5) {
                if (feature[6] <= -23.0) {
                  if (feature[11] <= 0.05000000074505806) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[15] <= 0.9369241297245026) {
                  if (feature[21] <= -1076.5) {
                    return 0.6;
                  }
                  return 0.9681978798586572;
                }
                return 0.2;
              }
              if (feature[15] <= 0.11836318299174309) {
                if (feature[14] <= 9.5) {
                  if (feature[17] <= 0.7718896865844727) {
                    return 0.9701492537313433;
                  }
                  return 0.3333333333333333;
                }
                return 0.4;
              }
              if (feature[29] <= 2.5) {
                if (feature[12] <= 0.01315789483487606) {
                  return 0.7407407407407407;
                }
                return 0.5405405405405406;
              }
              if (feature[6] <= 4.0) {
                return 0.0;
              }
              return 0.9487179487179487;
            }
            if (feature[14] <= 3.5) {
              if (feature[13] <= 31.0) {
                if (feature[23] <= 8.5) {
                  if (feature[13] <= 13.0) {
                    return 0.0;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              if (feature[1] <= 0.5) {
                if (feature[17] <= 0.0001509948997409083) {
                  return 1.0;
                }
                return 0.24;
              }
              return 1.0;
            }
            if (feature[36] <= 0.5) {
              return 1.0;
            }
            if (feature[28] <= 12.0) {
              return 0.0;
            }
            if (feature[21] <= -500.0) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[38] <= 0.5) {
            if (feature[13] <= 36.5) {
              if (feature[23] <= 12.0) {
                if (feature[17] <= 0.8667064905166626) {
                  if (feature[13] <= 9.5) {
                    return 0.9754768392370572;
                  }
                  return 0.9222614840989399;
                }
                if (feature[30] <= 0.5) {
                  return 0.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            if (feature[20] <= 0.007600000128149986) {
              if (feature[32] <= 3.5) {
                if (feature[33] <= 2.5) {
                  return 0.6153846153846154;
                }
                return 0.9811320754716981;
              }
              if (feature[1] <= 0.5) {
                return 0.7073170731707317;
              }
              return 0.14285714285714285;
            }
            return 1.0;
          }
          if (feature[34] <= 5.5) {
            if (feature[13] <= 33.0) {
              if (feature[17] <= 0.002738063980359584) {
                if (feature[11] <= 0.2916666716337204) {
                  return 0.9230769230769231;
                }
                return 0.6666666666666666;
              }
              if (feature[15] <= 0.12065660953521729) {
                return 0.2;
              }
              return 0.7142857142857143;
            }
            if (feature[17] <= 0.0005030030151829123) {
              if (feature[17] <= 0.0002052868585451506) {
                return 0.0;
              }
              return 0.16666666666666666;
            }
            return 1.0;
          }
          if (feature[17] <= 0.00002416548886685632) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[32] <= 2.5) {
          if (feature[9] <= 0.22500000149011612) {
            if (feature[33] <= 4.5) {
              if (feature[13] <= 13.5) {
                if (feature[34] <= 4.5) {
                  if (feature[30] <= 5.5) {
                    return 0.8389694041867954;
                  }
                  return 0.5196078431372549;
                }
                if (feature[22] <= -1153.5) {
                  return 0.0;
                }
                return 0.9547169811320755;
              }
              if (feature[30] <= 130.0) {
                if (feature[23] <= 1.0) {
                  return 0.1875;
                }
                return 0.7135922330097088;
              }
              return 0.0;
            }
            if (feature[23] <= 8.5) {
              if (feature[35] <= 9486.0) {
                if (feature[11] <= 0.18333333730697632) {
                  return 0.9943661971830986;
                }
                return 0.75;
              }
              return 0.0;
            }
            if (feature[37] <= 0.5) {
              return 1.0;
            }
            if (feature[12] <= 0.06851851940155029) {
              return 0.125;
            }
            return 1.0;
          }
          if (feature[13] <= 27.5) {
            if (feature[20] <= 0.05649999901652336) {
              if (feature[30] <= 0.5) {
                if (feature[34] <= 3.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[32] <= -2.0) {
                return 0.0;
              }
              return 0.1;
            }
            if (feature[30] <= 5.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[37] <= 0.5) {
            if (feature[34] <= 5.5) {
              if (feature[10] <= 0.06458333507180214) {
                return 0.0;
              }
              return 0.9047619047619048;
            }
            return 0.0;
          }
          if (feature[20] <= 0.4461499862372875) {
            if (feature[34] <= 3.5) {
              return 0.08333333333333333;
            }
            return 0.6153846153846154;
          }
          if (feature[8] <= 0.6666666716337204) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[20] <= 0.4461499862372875) {
          if (feature[14] <= 1.5) {
            if (feature[34] <= 6.5) {
              if (feature[37] <= 0.5) {
                if (feature[23] <= 4.5) {
                  return 0.8435828877005348;
                }
                return 0.5897435897435898;
              }
              if (feature[13] <= 5.5) {
                return 0.6226415094339622;
              }
              return 0.08823529411764706;
            }
            if (feature[8] <= 0.4166666716337204) {
              if (feature[24] <= 5.5) {
                return 0.4496124031007752;
              }
              return 0.8157894736842105;
            }
            if (feature[33] <= 6.0) {
              return 0.5;
            }
            return 0.11428571428571428;
          }
          if (feature[33] <= 5.5) {
            if (feature[6] <= 138.0) {
              if (feature[10] <= 0.8333333432674408) {
                return 0.8305084745762712;
              }
              return 0.3333333333333333;
            }
            if (feature[35] <= 9245.5) {
              return 0.3708100558659218;
            }
            return 0.734375;
          }
          if (feature[22] <= -1128.0) {
            if (feature[36] <= 0.5) {
              return 0.7616580310880829;
            }
            return 0.3181818181818182;
          }
          if (feature[12] <= 0.40740741789340973) {
            return 0.08108108108108109;
          }
          return 1.0;
        }
        if (feature[10] <= 0.05277777835726738) {
          if (feature[13] <= 13.5) {
            if (feature[13] <= 8.5) {
              if (feature[14] <= 1.5) {
                return 0.6317829457364341;
              }
              return 1.0;
            }
            if (feature[13] <= 9.5) {
              return 0.8892508143322475;
            }
            return 0.7391304347826086;
          }
          if (feature[33] <= 3.5) {
            if (feature[13] <= 15.5) {
              return 0.16666666666666666;
            }
            return 0.5394736842105263;
          }
          if (feature[13] <= 41.5) {
            return 0.6885245901639344;
          }
          return 0.9242424242424242;
        }
        if (feature[24] <= 12.0) {
          if (feature[9] <= 0.875) {
            if (feature[13] <= 26.5) {
              return 1.0;
            }
            return 0.9320987654320988;
          }
          if (feature[11] <= 0.2916666716337204) {
            return 0.0;
          }
          return 0.6;
        }
        return 0.0;
      }
      // Reached when feature[22] > -1078.5. Values in this range then split on feature[30] at
      // 32.0.
      if (feature[30] <= 32.0) {
        if (feature[6] <= 873.0) {
          if (feature[33] <= 4.5) {
            if (feature[15] <= 0.005182229360798374) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[14] <= 2.5) {
            if (feature[34] <= 24.5) {
              return 1.0;
            }
            return 0.0;
          }
          return 0.3333333333333333;
        }
        if (feature[4] <= 0.5) {
          if (feature[32] <= 3.5) {
            if (feature[19] <= 0.5) {
              if (feature[18] <= 0.018497224897146225) {
                if (feature[15] <= 0.000030351327950484120) {
                  if (feature[17] <= 0.000012021408110740595) {
                    if (feature[34] <= 1.5) {
                      return 0.8571428571428571;
                    }
                    return 0.21264367816091953;
                  }
                  return 1.0;
                }
                if (feature[35] <= 9379.5) {
                  if (feature[34] <= 2.5) {
                    return 0.16566265060240964;
                  }
                  return 0.08413461538461539;
                }
                if (feature[12] <= 0.190476194024086) {
                  return 1.0;
                }
                return 0.3333333333333333;
              }
              if (feature[23] <= 3.5) {
                if (feature[30] <= 0.5) {
                  if (feature[18] <= 0.18660277873277664) {
                    return 0.19230769230769232;
                  }
                  return 0.631578947368421;
                }
                if (feature[28] <= 2.5) {
                  return 0.5454545454545454;
                }
                return 0.8727272727272727;
              }
              if (feature[32] <= 2.5) {
                if (feature[17] <= 0.9323637187480927) {
                  return 0.1393939393939394;
                }
                return 0.9;
              }
              return 1.0;
            }
            if (feature[33] <= 7.5) {
              if (feature[15] <= 0.933946430683136) {
                if (feature[20] <= 0.056549999015260255) {
                  if (feature[36] <= 0.5) {
                    return 0.12083333333333333;
                  }
                  return 0.06152805949966193;
                }
                return 1.0;
              }
              if (feature[34] <= 7.5) {
                if (feature[34] <= 1.5) {
                  return 0.08;
                }
                return 0.23529411764705882;
              }
              if (feature[15] <= 0.9361552000045776) {
                return 0.5;
              }
              return 1.0;
            }
            if (feature[30] <= 0.5) {
              if (feature[17] <= 0.5222922638058662) {
                if (feature[35] <= 3991.0) {
                  return 1.0;
                }
                return 0.0;
              }
              return 0.0;
            }
            if (feature[1] <= 0.5) {
              if (feature[21] <= -500.5) {
                return 1.0;
              }
              return 0.04878048780487805;
            }
            if (feature[13] <= 35.5) {
              return 0.3333333333333333;
            }
            return 1.0;
          }
          if (feature[20] <= 0.00004999999873689376) {
            if (feature[30] <= 4.5) {
              if (feature[17] <= 0.4492418020963669) {
                if (feature[22] <= -526.5) {
                  if (feature[39] <= 0.5) {
                    return 0.04544030084612974;
                  }
                  return 1.0;
                }
                if (feature[34] <= 4.5) {
                  return 0.0;
                }
                return 0.9;
              }
              if (feature[28] <= 4.5) {
                return 1.0;
              }
              return 0.6666666666666666;
            }
            if (feature[15] <= 0.18456198275089264) {
              if (feature[13] <= 2.5) {
                return 1.0;
              }
              if (feature[17] <= 0.000003315100229883683) {
                return 0.21448467966573817;
              }
              return 0.10526315789473684;
            }
            if (feature[33] <= 5.5) {
              if (feature[29] <= 1.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[32] <= 7.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[24] <= 6.5) {
            if (feature[9] <= 0.5) {
              return 0.0;
            }
            if (feature[12] <= 0.1666666716337204) {
              if (feature[30] <= 5.5) {
                return 0.0;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[34] <= 11.5) {
            return 1.0;
          }
          if (feature[12] <= 0.018518518656492233) {
            return 0.0;
          }
          if (feature[14] <= 1.5) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[17] <= 0.00006996762022026815) {
          if (feature[30] <= 12.5) {
            if (feature[13] <= 40.0) {
              if (feature[12] <= 0.361111119389534) {
                if (feature[35] <= 4759.5) {
                  if (feature[34] <= 17.0) {
                    return 0.8461538461538461;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[18] <= 0.0011185871553607285) {
                if (feature[34] <= 8.5) {
                  return 0.5;
                }
                return 1.0;
              }
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[14] <= 0.5) {
          if (feature[11] <= 0.5555555559694767) {
            if (feature[5] <= 0.5) {
              if (feature[17] <= 0.0002390580775681883) {
                return 0.0;
              }
              return 0.5;
            }
            return 1.0;
          }
          if (feature[13] <= 12.5) {
            return 0.5;
          }
          return 1.0;
        }
        if (feature[15] <= 0.8070085048675537) {
          if (feature[34] <= 4.5) {
            if (feature[14] <= 2.5) {
              if (feature[18] <= 0.18198935291729867) {
                return 0.11764705882352941;
              }
              return 1.0;
            }
            if (feature[15] <= 0.007374399952823296) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[17] <= 0.0011296296142973006) {
            if (feature[12] <= 0.34166666865348816) {
              return 0.0;
            }
            return 0.2;
          }
          if (feature[33] <= 7.0) {
            return 0.11764705882352941;
          }
          return 1.0;
        }
        if (feature[2] <= 0.5) {
          return 1.0;
        }
        return 0.0;
      }
      // Reached when feature[30] > 32.0 inside the feature[3] > 0.5 branch. Here the root feature
      // is split again at 7867.5.
      if (feature[35] <= 7867.5) {
        if (feature[6] <= 220.0) {
          if (feature[15] <= 0.0012903762981295586) {
            if (feature[9] <= 0.32500000298023224) {
              if (feature[36] <= 0.5) {
                if (feature[30] <= 390.0) {
                  if (feature[17] <= 0.0003558336466085166) {
                    if (feature[14] <= 5.5) {
                      return 1.0;
                    }
                    return 0.0;
                  }
                  if (feature[34] <= 6.5) {
                    return 1.0;
                  }
                  return 0.26666666666666666;
                }
                if (feature[14] <= 1.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[6] <= 3.0) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[18] <= 0.05673982307780534) {
              if (feature[11] <= 0.1666666716337204) {
                if (feature[30] <= 295.0) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[17] <= 0.01294450752902776) {
                if (feature[10] <= 0.45000000298023224) {
                  return 0.0;
                }
                return 0.16666666666666666;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[34] <= 19.0) {
            if (feature[17] <= 0.9336909055709839) {
              if (feature[23] <= 10.5) {
                if (feature[13] <= 7.0) {
                  return 0.0;
                }
                if (feature[14] <= 3.5) {
                  return 0.948051948051948;
                }
                return 0.3333333333333333;
              }
              return 0.0;
            }
            return 0.0;
          }
          return 0.0;
        }
        if (feature[13] <= 14.5) {
          if (feature[12] <= 0.06111111305654049) {
            if (feature[17] <= 0.0002536453466746025) {
              if (feature[17] <= 0.00013285196473589167) {
                if (feature[18] <= 0.000029992493182362523) {
                  if (feature[34] <= 11.0) {
                    return 0.0;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            return 1.0;
          }
          if (feature[14] <= 0.5) {
            return 1.0;
          }
          if (feature[6] <= 277.5) {
            return 0.6666666666666666;
          }
          return 0.0;
        }
        if (feature[10] <= 0.20204082131385803) {
          if (feature[34] <= 17.5) {
            if (feature[6] <= 270.0) {
              if (feature[6] <= 240.0) {
                return 1.0;
              }
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[15] <= 0.3695979416370392) {
          if (feature[12] <= 0.1250000037252903) {
            if (feature[15] <= 0.0004646492398023838) {
              return 0.0;
            }
            if (feature[9] <= 0.9285714328289032) {
              return 0.3333333333333333;
            }
            return 1.0;
          }
          if (feature[29] <= 2.5) {
            if (feature[6] <= 356.0) {
              return 1.0;
            }
            return 0.0;
          }
          return 1.0;
        }
        return 1.0;
      }
      // Only inputs with feature[35] in (7867.5, 9550.5] reach here. The nested 9161.5 test
      // narrows that interval further.
      if (feature[34] <= 6.5) {
        if (feature[35] <= 9161.5) {
          return 1.0;
        }
        return 0.5;
      }
      if (feature[15] <= 0.0004527873097686097) {
        if (feature[18] <= 0.00011154552703374065) {
          if (feature[34] <= 10.5) {
            if (feature[18] <= 0.0000452965687145479) {
              return 0.0;
            }
            return 1.0;
          }
          return 1.0;
        }
        return 0.0;
      }
      if (feature[12] <= 0.642857164144516) {
        if (feature[17] <= 0.1422179378569126) {
          if (feature[35] <= 9352.5) {
            if (feature[34] <= 11.5) {
              return 1.0;
            }
            if (feature[17] <= 0.003191167605109513) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[34] <= 9.0) {
            return 1.0;
          }
          return 0.0;
        }
        return 0.0;
      }
      return 0.0;
    }
    // Right half of the root: every path below has feature[35] > 9550.5. The many 99xx thresholds
    // further down (9992.5, 9998.5, and so on) split this narrow upper range.
    if (feature[25] <= 0.4714285731315613) {
      // For example, 9992.0 goes left and 9993.0 falls through to the block at the feature[0] test
      // that checks 0.5.
      if (feature[35] <= 9992.5) {
        if (feature[0] <= 0.5) {
          if (feature[21] <= -1000.5) {
            if (feature[21] <= -1152.5) {
              if (feature[6] <= -0.5) {
                if (feature[18] <= 0.0003869909996865317) {
                  return 0.0;
                }
                return 0.5;
              }
              if (feature[6] <= 18.5) {
                if (feature[10] <= 0.6458333432674408) {
                  if (feature[10] <= 0.42045454680919647) {
                    if (feature[8] <= 0.8333333432674408) {
                      if (feature[14] <= 3.5) {
                        return 0.9210526315789473;
                      }
                      return 0.76;
                    }
                    if (feature[18] <= 0.00147239922080189) {
                      return 0.8441558441558441;
                    }
                    return 0.25;
                  }
                  if (feature[34] <= 5.0) {
                    if (feature[30] <= 355.0) {
                      return 0.9903381642512077;
                    }
                    return 0.7352941176470589;
                  }
                  return 0.0;
                }
                if (feature[14] <= 1.5) {
                  return 0.0;
                }
                if (feature[29] <= 2.5) {
                  return 1.0;
                }
                if (feature[21] <= -1153.5) {
                  return 0.0;
                }
                return 0.7058823529411765;
              }
              if (feature[38] <= 0.5) {
                if (feature[6] <= 20.5) {
                  if (feature[11] <= 0.1964285746216774) {
                    return 0.0;
                  }
                  if (feature[11] <= 0.39772728085517883) {
                    return 1.0;
                  }
                  return 0.3333333333333333;
                }
                if (feature[13] <= 69.5) {
                  if (feature[15] <= 0.01608771923929453) {
                    return 0.6166666666666667;
                  }
                  return 0.8405797101449275;
                }
                if (feature[13] <= 79.5) {
                  return 0.8888888888888888;
                }
                return 1.0;
              }
              if (feature[14] <= 2.5) {
                if (feature[35] <= 9976.5) {
                  if (feature[17] <= 0.00020922583644278347) {
                    return 0.2;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            if (feature[25] <= 0.2916666716337204) {
              if (feature[18] <= 0.0029945827554911375) {
                if (feature[15] <= 0.11734949052333832) {
                  if (feature[9] <= 0.4365079402923584) {
                    if (feature[21] <= -1146.0) {
                      if (feature[18] <= 0.00008804466779110953) {
                        return 0.06179775280898876;
                      }
                      return 0.2608695652173913;
                    }
                    if (feature[29] <= 1.0) {
                      return 0.15053763440860216;
                    }
                    return 0.41843971631205673;
                  }
                  if (feature[34] <= 1.5) {
                    if (feature[12] <= 0.14791666716337204) {
                      return 0.4382716049382716;
                    }
                    return 0.1732283464566929;
                  }
                  if (feature[14] <= 2.5) {
                    return 0.8518518518518519;
                  }
                  return 0.391304347826087;
                }
                if (feature[8] <= 0.2916666716337204) {
                  if (feature[17] <= 0.0005313842993928120) {
                    if (feature[33] <= 8.5) {
                      return 0.0;
                    }
                    return 0.9166666666666666;
                  }
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[30] <= 5.5) {
                if (feature[8] <= 0.5833333432674408) {
                  if (feature[18] <= 0.8022378385066986) {
                    if (feature[13] <= 15.0) {
                      return 0.0;
                    }
                    return 0.9148936170212766;
                  }
                  return 0.3333333333333333;
                }
                if (feature[35] <= 9942.0) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[13] <= 25.5) {
                if (feature[13] <= 20.5) {
                  return 1.0;
                }
                if (feature[39] <= 0.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[17] <= 0.0002724781370488927) {
                if (feature[33] <= 11.5) {
                  return 0.95;
                }
                return 0.5972222222222222;
              }
              if (feature[38] <= 0.5) {
                return 0.07692307692307693;
              }
              return 0.6;
            }
            if (feature[20] <= 0.4461499862372875) {
              if (feature[21] <= -1151.5) {
                if (feature[6] <= 5.5) {
                  if (feature[9] <= 0.59375) {
                    return 1.0;
                  }
                  return 0.0;
                }
                if (feature[38] <= 0.5) {
                  return 0.0;
                }
                if (feature[19] <= 0.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[6] <= 217.5) {
                if (feature[32] <= 1.5) {
                  return 0.0;
                }
                if (feature[13] <= 47.5) {
                  return 1.0;
                }
                return 0.9285714285714286;
              }
              if (feature[34] <= 5.5) {
                if (feature[13] <= 25.5) {
                  return 0.35;
                }
                return 0.8787878787878788;
              }
              if (feature[39] <= 0.5) {
                return 0.16129032258064516;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[18] <= 0.11215159296989441) {
            if (feature[9] <= 0.5192592442035675) {
              if (feature[15] <= 0.24041487276554108) {
                if (feature[12] <= 0.23570261150598526) {
                  if (feature[33] <= 4.5) {
                    if (feature[13] <= 10.5) {
                      if (feature[6] <= -5.5) {
                        return 0.04491725768321513;
                      }
                      return 0.26033217458478175;
                    }
                    if (feature[30] <= 0.5) {
                      return 0.1474023709902371;
                    }
                    return 0.0717256113845332;
                  }
                  if (feature[22] <= -1151.5) {
                    if (feature[30] <= 0.5) {
                      return 0.3238434163701068;
                    }
                    return 0.09731220451759762;
                  }
                  if (feature[30] <= 25.5) {
                    return 0.041695511441240854;
                  }
                  return 0.06753411142756091;
                }
                if (feature[31] <= 2.5) {
                  if (feature[12] <= 0.23779761791229248) {
                    if (feature[13] <= 16.0) {
                      return 1.0;
                    }
                    return 0.23529411764705882;
                  }
                  if (feature[32] <= -138.0) {
                    return 1.0;
                  }
                  return 0.0942936673625609;
                }
                if (feature[6] <= 9.5) {
                  if (feature[11] <= 0.9749999940395355) {
                    return 0.12732919254658384;
                  }
                  return 0.2575950982895073;
                }
                if (feature[22] <= -526.0) {
                  return 0.21337579617834396;
                }
                return 0.07959798994974875;
              }
              if (feature[15] <= 0.4375693202018738) {
                if (feature[32] <= 1.5) {
                  if (feature[12] <= 0.232051283121109) {
                    if (feature[33] <= 7.5) {
                      return 0.27593818984547464;
                    }
                    return 0.17857142857142858;
                  }
                  if (feature[17] <= 0.0025872994447126985) {
                    return 0.3488372093023256;
                  }
                  return 0.7619047619047619;
                }
                if (feature[12] <= 0.34638047218322754) {
                  if (feature[14] <= 2.5) {
                    return 0.4810810810810811;
                  }
                  return 0.2230769230769231;
                }
                if (feature[4] <= 0.5) {
                  return 0.16666666666666666;
                }
                return 1.0;
              }
              if (feature[10] <= 0.13188406080007553) {
                if (feature[11] <= 0.949999988079071) {
                  if (feature[36] <= 0.5) {
                    return 0.6483516483516484;
                  }
                  return 0.25;
                }
                if (feature[35] <= 9990.5) {
                  return 0.13043478260869565;
                }
                return 1.0;
              }
              if (feature[13] <= 20.5) {
                return 1.0;
              }
              if (feature[31] <= 1.0) {
                return 0.043478260869565216;
              }
              return 0.6;
            }
            if (feature[26] <= 0.22500000149011612) {
              if (feature[17] <= 0.00028551049763336780) {
                if (feature[6] <= 0.5) {
                  if (feature[12] <= 0.890625) {
                    if (feature[15] <= 0.2168985828757286) {
                      return 0.06066734074823053;
                    }
                    return 1.0;
                  }
                  if (feature[6] <= -486.0) {
                    return 0.0;
                  }
                  return 0.9166666666666666;
                }
                if (feature[6] <= 3.5) {
                  if (feature[11] <= 0.8166666626930237) {
                    return 0.2839737582005623;
                  }
                  return 0.42955326460481097;
                }
                if (feature[22] <= -1152.5) {
                  return 0.7647058823529411;
                }
                return 0.14958513497721165;
              }
              if (feature[6] <= 71.0) {
                if (feature[13] <= 62.5) {
                  if (feature[6] <= 0.5) {
                    return 0.09523809523809523;
                  }
                  return 0.44835680751173707;
                }
                if (feature[30] <= 680.0) {
                  return 0.14903846153846154;
                }
                return 1.0;
              }
              if (feature[18] <= 0.010894844308495522) {
                // -65332.0 is the lowest threshold in the tree. Only extreme negative values of
                // feature[32] reach the 1.0 leaf.
                if (feature[32] <= -65332.0) {
                  return 1.0;
                }
                return 0.1404494382022472;
              }
              if (feature[14] <= 3.5) {
                return 0.15483870967741936;
              }
              return 0.5;
            }
            if (feature[30] <= 0.5) {
              if (feature[12] <= 0.2780555486679077) {
                if (feature[9] <= 0.9814814925193787) {
                  if (feature[17] <= 0.24153498839586973) {
                    return 0.9791666666666666;
                  }
                  return 0.0;
                }
                return 0.0;
              }
              if (feature[28] <= 0.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[10] <= 0.34960317611694336) {
              if (feature[12] <= 0.024725275114178658) {
                if (feature[35] <= 9966.0) {
                  return 0.2290748898678414;
                }
                return 0.6464646464646465;
              }
              if (feature[6] <= -126.5) {
                return 1.0;
              }
              return 0.14817518248175182;
            }
            if (feature[10] <= 0.517592579126358) {
              if (feature[33] <= 20.5) {
                return 0.46441947565543074;
              }
              return 0.2127659574468085;
            }
            if (feature[34] <= 12.5) {
              return 0.1702127659574468;
            }
            return 0.8571428571428571;
          }
          if (feature[35] <= 9955.5) {
            if (feature[8] <= 0.6333333551883698) {
              if (feature[18] <= 0.3566129505634308) {
                if (feature[15] <= 0.459705114364624) {
                  if (feature[6] <= 72.5) {
                    if (feature[15] <= 0.0008890469616744667) {
                      return 0.8571428571428571;
                    }
                    return 0.24434389140271492;
                  }
                  if (feature[12] <= 0.4365079402923584) {
                    return 0.1713627049180328;
                  }
                  return 0.5555555555555556;
                }
                if (feature[18] <= 0.15040242671966553) {
                  if (feature[14] <= 3.5) {
                    return 0.9;
                  }
                  return 0.0;
                }
                if (feature[22] <= -1102.0) {
                  return 1.0;
                }
                return 0.38;
              }
              if (feature[38] <= 0.5) {
                if (feature[36] <= 0.5) {
                  if (feature[18] <= 0.8138161301612854) {
                    return 0.34332833583208394;
                  }
                  return 0.8095238095238095;
                }
                if (feature[10] <= 0.15625) {
                  return 0.1072;
                }
                return 0.5384615384615384;
              }
              if (feature[4] <= 0.5) {
                if (feature[18] <= 0.6016196608543396) {
                  return 0.3810930576070901;
                }
                return 0.653558052434457;
              }
              if (feature[13] <= 16.0) {
                return 0.6153846153846154;
              }
              return 0.22093023255813954;
            }
            if (feature[18] <= 0.6540290415287018) {
              if (feature[35] <= 9923.0) {
                if (feature[9] <= 0.7071428596973419) {
                  if (feature[13] <= 121.5) {
                    return 0.17142857142857143;
                  }
                  return 1.0;
                }
                if (feature[13] <= 81.5) {
                  return 0.6793893129770993;
                }
                return 0.17647058823529413;
              }
              if (feature[9] <= 0.5835913419723511) {
                return 1.0;
              }
              if (feature[33] <= 20.5) {
                return 0.16923076923076924;
              }
              return 1.0;
            }
            if (feature[15] <= 0.46237918734550476) {
              if (feature[17] <= 0.0013744545285589993) {
                if (feature[28] <= 4.5) {
                  return 0.9743589743589743;
                }
                return 0.3333333333333333;
              }
              if (feature[31] <= 2.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[33] <= 3.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[18] <= 0.46926675736904144) {
            if (feature[15] <= 0.39756958186626434) {
              if (feature[13] <= 50.5) {
                if (feature[25] <= 0.3166666775941849) {
                  if (feature[39] <= 0.5) {
                    return 0.21727574750830564;
                  }
                  return 0.4431818181818182;
                }
                if (feature[29] <= 1.0) {
                  return 0.528;
                }
                return 0.21804511278195488;
              }
              if (feature[17] <= 0.00045124493772163987) {
                if (feature[4] <= 0.5) {
                  return 0.3673469387755102;
                }
                return 0.12162162162162163;
              }
              if (feature[22] <= -1102.0) {
                return 0.9444444444444444;
              }
              return 0.48;
            }
            if (feature[10] <= 0.05131579004228115) {
              if (feature[7] <= 0.5) {
                if (feature[18] <= 0.4264954775571823) {
                  return 0.9375;
                }
                return 0.0;
              }
              if (feature[15] <= 0.5130515694618225) {
                return 0.5168539325842697;
              }
              return 0.8163265306122449;
            }
            if (feature[6] <= 92.0) {
              return 1.0;
            }
            if (feature[13] <= 33.5) {
              return 0.3684210526315789;
            }
            return 0.07692307692307693;
          }
          if (feature[36] <= 0.5) {
            if (feature[4] <= 0.5) {
              if (feature[17] <= 0.0002886396541725844) {
                if (feature[17] <= 0.00025547378754708916) {
                  return 0.655786350148368;
                }
                return 0.09523809523809523;
              }
              if (feature[18] <= 0.5858947038650513) {
                return 0.6153846153846154;
              }
              return 0.8501742160278746;
            }
            if (feature[11] <= 0.5811688303947449) {
              if (feature[15] <= 0.5979843437671661) {
                return 0.2975206611570248;
              }
              return 0.6842105263157895;
            }
            if (feature[13] <= 78.5) {
              return 0.851063829787234;
            }
            return 0.0;
          }
          if (feature[18] <= 0.6065424680709839) {
            if (feature[30] <= 13.5) {
              return 1.0;
            }
            if (feature[12] <= 0.10818713530898094) {
              return 0.0;
            }
            return 0.6666666666666666;
          }
          if (feature[13] <= 41.5) {
            if (feature[15] <= 0.00003809523695963435) {
              return 0.3333333333333333;
            }
            return 0.0625;
          }
          if (feature[12] <= 0.010869565419852734) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[25] <= 0.06458333507180214) {
          if (feature[22] <= -1145.5) {
            if (feature[15] <= 0.00013661202683579177) {
              if (feature[35] <= 9988.0) {
                return 0.0;
              }
              return 0.3333333333333333;
            }
            if (feature[4] <= 0.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[15] <= 0.4179971516132355) {
            if (feature[9] <= 0.44058823585510254) {
              if (feature[27] <= 0.2916666716337204) {
                if (feature[32] <= 1.5) {
                  if (feature[18] <= 0.933510035276413) {
                    // Another very negative split on index 32. Values at or below -17193.0 get
                    // 0.0233; everything else on this path gets 0.00036.
                    if (feature[32] <= -17193.0) {
                      return 0.023255813953488372;
                    }
                    return 0.0003612157490066567;
                  }
                  return 0.2857142857142857;
                }
                if (feature[21] <= -1303.0) {
                  return 1.0;
                }
                if (feature[35] <= 9963.5) {
                  return 0.0028367721315505794;
                }
                return 0.008311984059208653;
              }
              if (feature[30] <= 0.5) {
                return 1.0;
              }
              if (feature[35] <= 9982.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[21] <= -502.0) {
              if (feature[30] <= 3.0) {
                if (feature[35] <= 9982.0) {
                  return 0.0;
                }
                if (feature[12] <= 0.03125) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[13] <= 107.5) {
                if (feature[15] <= 0.166751928627491) {
                  return 0.026785714285714284;
                }
                return 1.0;
              }
              return 1.0;
            }
            if (feature[18] <= 0.010053884238004684) {
              if (feature[9] <= 0.44281046092510223) {
                return 1.0;
              }
              if (feature[32] <= 1.5) {
                return 0.0;
              }
              return 0.011838440111420613;
            }
            if (feature[10] <= 0.05730837769806385) {
              if (feature[30] <= 0.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[30] <= 6.0) {
              return 0.0;
            }
            return 0.07971014492753623;
          }
          if (feature[17] <= 0.001000614371150732) {
            if (feature[17] <= 0.0009646165126468986) {
              if (feature[18] <= 0.6766085922718048) {
                if (feature[20] <= 0.0022499999031424522) {
                  if (feature[35] <= 9991.5) {
                    return 0.0707070707070707;
                  }
                  return 1.0;
                }
                if (feature[34] <= 2.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[35] <= 9911.0) {
                if (feature[17] <= 0.00018411623386782594) {
                  return 0.5;
                }
                return 0.0;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[33] <= 12.5) {
            return 0.0;
          }
          if (feature[35] <= 9950.0) {
            return 1.0;
          }
          if (feature[11] <= 0.2153846174478531) {
            return 0.0;
          }
          if (feature[30] <= 3.0) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[18] <= 0.016155230812728405) {
          if (feature[30] <= 0.5) {
            if (feature[33] <= 22.5) {
              if (feature[26] <= 0.1180555559694767) {
                if (feature[15] <= 0.000013312033843249083) {
                  if (feature[10] <= 0.21249999850988388) {
                    if (feature[12] <= 0.07500000111758709) {
                      return 0.05263157894736842;
                    }
                    return 0.44;
                  }
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[27] <= 1.0) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[13] <= 5.5) {
              if (feature[26] <= 0.05714285932481289) {
                return 0.0;
              }
              if (feature[35] <= 9930.5) {
                return 1.0;
              }
              if (feature[25] <= 0.1041666679084301) {
                return 0.3333333333333333;
              }
              return 1.0;
            }
            if (feature[10] <= 0.0533333346247673) {
              if (feature[13] <= 12.0) {
                return 0.3333333333333333;
              }
              return 0.0;
            }
            if (feature[10] <= 0.06507936865091324) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[15] <= 0.15716170519590378) {
            if (feature[35] <= 9981.5) {
              if (feature[9] <= 0.3623737394809723) {
                if (feature[13] <= 5.5) {
                  if (feature[13] <= 4.5) {
                    return 0.005235602094240838;
                  }
                  return 0.10185185185185185;
                }
                if (feature[38] <= 0.5) {
                  return 0.004214963119072708;
                }
                return 0.018507462686567163;
              }
              if (feature[35] <= 9572.0) {
                if (feature[18] <= 0.0033981179585680366) {
                  return 0.0847457627118644;
                }
                return 1.0;
              }
              if (feature[21] <= -1000.5) {
                return 0.16363636363636364;
              }
              return 0.021728633510381457;
            }
            if (feature[15] <= 0.011033160611987114) {
              if (feature[33] <= 6.5) {
                if (feature[11] <= 0.6333333551883698) {
                  return 0.0425531914893617;
                }
                return 1.0;
              }
              if (feature[9] <= 0.4913793057203293) {
                return 0.01680672268907563;
              }
              return 0.05934718100890208;
            }
            if (feature[25] <= 0.30000001192092896) {
              if (feature[30] <= 580.0) {
                return 0.05179282868525897;
              }
              return 1.0;
            }
            if (feature[23] <= 1.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[27] <= 0.1666666716337204) {
            if (feature[34] <= 9.5) {
              if (feature[15] <= 0.463625505566597) {
                if (feature[12] <= 0.08533653989434242) {
                  return 0.0;
                }
                return 0.34210526315789475;
              }
              return 1.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[18] <= 0.01618655864149332) {
          return 1.0;
        }
        if (feature[22] <= -1126.5) {
          if (feature[14] <= 1.0) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[15] <= 0.4140327125787735) {
          if (feature[21] <= -1000.5) {
            if (feature[13] <= 25.5) {
              return 0.0;
            }
            if (feature[13] <= 39.5) {
              return 1.0;
            }
            return 0.2;
          }
          if (feature[9] <= 0.5798319578170776) {
            if (feature[36] <= 0.5) {
              return 0.07628676470588236;
            }
            return 0.008021390374331552;
          }
          if (feature[35] <= 9665.0) {
            return 0.6666666666666666;
          }
          return 0.18478260869565216;
        }
        if (feature[12] <= 0.07275132462382317) {
          return 1.0;
        }
        if (feature[30] <= 295.0) {
          return 0.0;
        }
        return 1.0;
      }
      // Reached when feature[35] > 9992.5 and feature[25] <= 0.4714285731315613, so this branch
      // covers the top end of the root feature's range.
      if (feature[0] <= 0.5) {
        if (feature[15] <= 0.43861544132232666) {
          if (feature[6] <= 0.5) {
            if (feature[15] <= 0.03210497647523880) {
              if (feature[13] <= 9.5) {
                if (feature[33] <= 13.5) {
                  if (feature[27] <= 0.5) {
                    if (feature[6] <= -2.5) {
                      if (feature[14] <= 1.5) {
                        return 0.07818930041152264;
                      }
                      return 0.19464720194647203;
                    }
                    if (feature[17] <= 0.0010261739953421056) {
                      return 0.2765151515151515;
                    }
                    return 0.6666666666666666;
                  }
                  return 1.0;
                }
                if (feature[35] <= 9994.5) {
                  if (feature[18] <= 0.000002330187498955638) {
                    if (feature[30] <= 165.0) {
                      return 0.0;
                    }
                    return 0.25;
                  }
                  if (feature[15] <= 0.00020449898147489876) {
                    return 0.5;
                  }
                  return 1.0;
                }
                if (feature[4] <= 0.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[32] <= -29.5) {
                if (feature[32] <= -1302.0) {
                  return 0.0;
                }
                if (feature[10] <= 0.11574074253439903) {
                  if (feature[33] <= 15.0) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[32] <= -1014.5) {
                  return 0.6666666666666666;
                }
                return 1.0;
              }
              if (feature[21] <= -1050.5) {
                if (feature[13] <= 68.0) {
                  if (feature[38] <= 0.5) {
                    return 0.10810810810810811;
                  }
                  return 0.6666666666666666;
                }
                return 1.0;
              }
              if (feature[24] <= 1.5) {
                if (feature[6] <= -4.5) {
                  return 0.031471631205673756;
                }
                return 0.078125;
              }
              if (feature[30] <= 5.5) {
                return 1.0;
              }
              return 0.12903225806451613;
            }
            if (feature[17] <= 0.00008589946082793176) {
              if (feature[10] <= 0.29523810744285583) {
                if (feature[33] <= 9.5) {
                  return 0.0;
                }
                if (feature[13] <= 21.0) {
                  if (feature[33] <= 23.5) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[31] <= 1.0) {
                  return 1.0;
                }
                return 0.0;
              }
              return 0.0;
            }
            if (feature[15] <= 0.21800684183835983) {
              if (feature[11] <= 0.8793859779834747) {
                if (feature[30] <= 480.0) {
                  if (feature[31] <= 1.0) {
                    return 0.13537117903930132;
                  }
                  return 0.75;
                }
                if (feature[15] <= 0.1114896722137928) {
                  return 0.4;
                }
                return 1.0;
              }
              return 1.0;
            }
            if (feature[17] <= 0.00050282126176171) {
              if (feature[12] <= 0.23931624740362167) {
                if (feature[30] <= 195.0) {
                  return 0.4444444444444444;
                }
                return 0.967741935483871;
              }
              return 0.0;
            }
            if (feature[10] <= 0.15441176481544971) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[21] <= -1152.5) {
            if (feature[33] <= 4.5) {
              if (feature[14] <= 4.5) {
                if (feature[29] <= 1.0) {
                  if (feature[13] <= 34.0) {
                    if (feature[35] <= 9994.5) {
                      return 1.0;
                    }
                    return 0.32142857142857145;
                  }
                  if (feature[1] <= 0.5) {
                    return 0.9444444444444444;
                  }
                  return 0.0;
                }
                if (feature[4] <= 0.5) {
                  return 0.0;
                }
                if (feature[18] <= 0.000012935503946209792) {
                  return 0.75;
                }
                return 0.9285714285714286;
              }
              if (feature[31] <= 1.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[14] <= 3.5) {
              if (feature[21] <= -1352.5) {
                return 0.0;
              }
              if (feature[10] <= 0.8273026347160339) {
                if (feature[13] <= 150.5) {
                  return 0.9239598278335724;
                }
                return 0.0;
              }
              if (feature[19] <= 0.5) {
                return 1.0;
              }
              return 0.36363636363636365;
            }
            if (feature[10] <= 0.8660714328289032) {
              if (feature[12] <= 0.04843750037252903) {
                if (feature[18] <= 0.00020431193115655333) {
                  return 0.9591836734693877;
                }
                return 0.6666666666666666;
              }
              if (feature[11] <= 0.18333333730697632) {
                return 0.0;
              }
              return 0.6981132075471698;
            }
            return 0.0;
          }
          if (feature[22] <= -1141.5) {
            if (feature[28] <= 0.5) {
              if (feature[33] <= 8.5) {
                if (feature[24] <= 2.5) {
                  if (feature[24] <= 0.5) {
                    return 0.0;
                  }
                  return 0.6196319018404908;
                }
                if (feature[16] <= 0.5) {
                  return 0.48;
                }
                return 0.928030303030303;
              }
              if (feature[21] <= -1091.0) {
                return 0.0;
              }
              if (feature[35] <= 9997.5) {
                return 0.3883720930232558;
              }
              return 0.5430072225869993;
            }
            if (feature[38] <= 0.5) {
              if (feature[18] <= 0.028157616965472698) {
                if (feature[11] <= 0.5835913419723511) {
                  return 0.3873483535528596;
                }
                return 0.6533333333333333;
              }
              if (feature[13] <= 23.0) {
                return 0.46153846153846156;
              }
              return 0.8823529411764706;
            }
            if (feature[21] <= -994.5) {
              if (feature[8] <= 0.7750000059604645) {
                return 0.746031746031746;
              }
              return 0.0;
            }
            if (feature[15] <= 0.0021344157867133617) {
              return 0.3351910828025478;
            }
            return 0.11786085150571132;
          }
          if (feature[35] <= 9998.5) {
            if (feature[18] <= 0.42429785430431366) {
              if (feature[30] <= 0.5) {
                if (feature[14] <= 2.5) {
                  return 0.34599504541701076;
                }
                return 0.19342359767891681;
              }
              if (feature[6] <= 2.5) {
                return 0.4400852878464819;
              }
              return 0.1604220692121971;
            }
            if (feature[17] <= 0.03440675791352987) {
              if (feature[30] <= 0.5) {
                return 0.8813559322033898;
              }
              return 0.5594405594405595;
            }
            return 0.0;
          }
          if (feature[12] <= 0.2450292408466339) {
            if (feature[18] <= 0.1504841297864914) {
              if (feature[5] <= 0.5) {
                return 0.22982915575508167;
              }
              return 0.2861536530253578;
            }
            if (feature[13] <= 26.5) {
              return 0.36482084690553745;
            }
            return 0.5510688836104513;
          }
          if (feature[33] <= 5.5) {
            if (feature[15] <= 0.0019428544328548014) {
              return 0.4666130329847144;
            }
            return 0.15827338129496402;
          }
          if (feature[6] <= 1.5) {
            return 0.54;
          }
          return 0.3180230996508192;
        }
        if (feature[36] <= 0.5) {
          if (feature[15] <= 0.49669918417930603) {
            if (feature[18] <= 0.00017202220624312758) {
              if (feature[33] <= 12.5) {
                if (feature[11] <= 0.1180555559694767) {
                  if (feature[14] <= 2.5) {
                    if (feature[13] <= 16.0) {
                      return 0.9230769230769231;
                    }
                    return 0.5454545454545454;
                  }
                  if (feature[31] <= 1.0) {
                    return 0.2903225806451613;
                  }
                  return 1.0;
                }
                if (feature[7] <= 0.5) {
                  if (feature[11] <= 0.7000000178813934) {
                    return 0.125;
                  }
                  return 1.0;
                }
                if (feature[35] <= 9996.5) {
                  return 1.0;
                }
                return 0.030303030303030304;
              }
              if (feature[21] <= -995.0) {
                return 1.0;
              }
              if (feature[13] <= 103.0) {
                if (feature[30] <= 420.0) {
                  return 0.03636363636363636;
                }
                return 1.0;
              }
              return 1.0;
            }
            if (feature[38] <= 0.5) {
              if (feature[17] <= 0.00150794826913625) {
                if (feature[13] <= 19.5) {
                  if (feature[33] <= 5.5) {
                    return 1.0;
                  }
                  return 0.125;
                }
                if (feature[14] <= 2.5) {
                  return 0.5714285714285714;
                }
                return 0.9285714285714286;
              }
              return 1.0;
            }
            if (feature[18] <= 0.4832424819469452) {
              if (feature[12] <= 0.6481481492519379) {
                if (feature[30] <= 290.0) {
                  return 0.25274725274725274;
                }
                return 1.0;
              }
              return 1.0;
            }
            if (feature[17] <= 0.00017043658590409905) {
              if (feature[13] <= 14.0) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[25] <= 0.1666666716337204) {
              return 0.8653846153846154;
            }
            return 0.3333333333333333;
          }
          if (feature[19] <= 0.5) {
            if (feature[6] <= 333.5) {
              if (feature[21] <= -1152.5) {
                return 0.0;
              }
              if (feature[30] <= 630.0) {
                if (feature[13] <= 15.5) {
                  return 0.7692307692307693;
                }
                return 0.97;
              }
              if (feature[35] <= 9999.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[15] <= 0.5326822698116302) {
              if (feature[18] <= 0.2633630633354187) {
                if (feature[33] <= 7.5) {
                  return 0.4;
                }
                return 0.9333333333333333;
              }
              if (feature[13] <= 11.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[34] <= 4.5) {
              if (feature[31] <= 1.0) {
                return 0.696078431372549;
              }
              return 0.8717948717948718;
            }
            if (feature[17] <= 0.001870684267487377) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[35] <= 9998.5) {
            if (feature[17] <= 0.0011544866138137877) {
              if (feature[13] <= 14.5) {
                return 0.0;
              }
              if (feature[29] <= 2.5) {
                return 1.0;
              }
              return 0.75;
            }
            if (feature[13] <= 51.0) {
              if (feature[28] <= 1.0) {
                return 0.5416666666666666;
              }
              return 0.0;
            }
            return 1.0;
          }
          if (feature[14] <= 3.5) {
            if (feature[33] <= 21.5) {
              if (feature[9] <= 0.24038461595773697) {
                return 0.4393939393939394;
              }
              return 0.1111111111111111;
            }
            return 1.0;
          }
          if (feature[12] <= 0.11214286088943481) {
            if (feature[14] <= 6.5) {
              return 0.92;
            }
            return 0.0;
          }
          if (feature[30] <= 5.5) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[5] <= 0.5) {
          if (feature[29] <= 1.5) {
            if (feature[30] <= 29.0) {
              if (feature[17] <= 0.6453599482774734) {
                if (feature[17] <= 0.12520700879395008) {
                  return 0.0;
                }
                if (feature[32] <= 3.5) {
                  return 0.03571428571428571;
                }
                return 0.0;
              }
              if (feature[17] <= 0.866813987493515) {
                return 1.0;
              }
              return 0.0;
            }
            return 1.0;
          }
          if (feature[33] <= 23.5) {
            if (feature[28] <= 2.5) {
              return 1.0;
            }
            if (feature[17] <= 0.2784764915704727) {
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[35] <= 9995.0) {
          return 0.0;
        }
        if (feature[18] <= 0.4835945814847946) {
          return 1.0;
        }
        if (feature[17] <= 0.0010575138148851693) {
          return 1.0;
        }
        return 0.75;
      }
      // Reached when feature[0] > 0.5 in that top range. This branch then splits on feature[27].
      if (feature[27] <= 0.4166666716337204) {
        if (feature[21] <= -1152.5) {
          if (feature[13] <= 42.5) {
            if (feature[9] <= 0.11764705926179886) {
              if (feature[29] <= 1.5) {
                if (feature[11] <= 0.10000000149011612) {
                  return 0.5;
                }
                return 0.0;
              }
              return 1.0;
            }
            if (feature[12] <= 0.6470588445663452) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[6] <= 3.5) {
            return 1.0;
          }
          if (feature[34] <= 3.5) {
            if (feature[10] <= 0.09027777798473835) {
              if (feature[12] <= 0.0972222238779068) {
                if (feature[14] <= 3.5) {
                  return 0.6666666666666666;
                }
                return 0.0;
              }
              return 1.0;
            }
            return 0.0;
          }
          return 1.0;
        }
        if (feature[30] <= 860.0) {
          if (feature[15] <= 0.5059699416160583) {
            if (feature[23] <= 0.2916666716337204) {
              if (feature[15] <= 0.01758284866809845) {
                if (feature[17] <= 0.00003341695082781371) {
                  if (feature[38] <= 0.5) {
                    return 0.01155053358443189;
                  }
                  return 0.04873294346978557;
                }
                if (feature[12] <= 0.040833333507180214) {
                  return 0.0012237762237762239;
                }
                return 0.008407398510689407;
              }
              if (feature[15] <= 0.017617148347198963) {
                return 1.0;
              }
              if (feature[17] <= 0.00001576258637214778) {
                return 0.6;
              }
              return 0.022504892367906065;
            }
            if (feature[13] <= 99.0) {
              if (feature[14] <= 14.0) {
                if (feature[2] <= 0.5) {
                  return 0.028846153846153848;
                }
                return 0.15822784810126583;
              }
              return 1.0;
            }
            if (feature[12] <= 0.01626984216272831) {
              if (feature[10] <= 0.01515151560306549) {
                return 0.0;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[35] <= 9994.5) {
            if (feature[15] <= 0.7062757909297943) {
              if (feature[8] <= 0.3333333432674408) {
                if (feature[33] <= 9.5) {
                  return 0.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            return 0.0;
          }
          if (feature[15] <= 0.5119451284408569) {
            return 1.0;
          }
          if (feature[8] <= 0.75) {
            return 0.0;
          }
          if (feature[38] <= 0.5) {
            return 1.0;
          }
          return 0.0;
        }
        return 1.0;
      }
      if (feature[22] <= -1101.5) {
        if (feature[25] <= 0.30000001192092896) {
          if (feature[8] <= 0.5000000149011612) {
            if (feature[21] <= -551.0) {
              return 0.0;
            }
            if (feature[30] <= 325.0) {
              return 1.0;
            }
            return 0.0;
          }
          return 0.0;
        }
        return 0.0;
      }
      if (feature[18] <= 0.24106530845165253) {
        if (feature[33] <= 26.5) {
          if (feature[32] <= 0.5) {
            if (feature[10] <= 0.05000000074505806) {
              if (feature[35] <= 9998.0) {
                return 0.0;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[15] <= 0.19259817153215408) {
            if (feature[36] <= 0.5) {
              if (feature[39] <= 0.5) {
                return 0.054245283018867926;
              }
              return 0.4090909090909091;
            }
            if (feature[32] <= 1.5) {
              return 0.030303030303030304;
            }
            return 0.0;
          }
          if (feature[12] <= 0.35717593133449554) {
            if (feature[15] <= 0.20745139569044113) {
              return 0.75;
            }
            return 0.06818181818181818;
          }
          if (feature[7] <= 0.5) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[13] <= 11.0) {
          if (feature[12] <= 0.09472934529185295) {
            if (feature[33] <= 28.5) {
              return 1.0;
            }
            if (feature[32] <= 1.5) {
              return 0.0;
            }
            return 0.6666666666666666;
          }
          if (feature[30] <= 172.5) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[10] <= 0.6370370388031006) {
          if (feature[38] <= 0.5) {
            if (feature[18] <= 0.13745081424713135) {
              return 0.008;
            }
            return 1.0;
          }
          if (feature[35] <= 9999.5) {
            return 0.0;
          }
          return 1.0;
        }
        return 1.0;
      }
      if (feature[36] <= 0.5) {
        if (feature[18] <= 0.608983039855957) {
          return 1.0;
        }
        return 0.0;
      }
      return 0.0;
    }
    // Reached when feature[25] > 0.4714285731315613 on the right root branch. The split on index
    // 36 acts as a yes/no test for integer inputs 0 and 1.
    if (feature[36] <= 0.5) {
      if (feature[25] <= 0.8452380895614624) {
        if (feature[38] <= 0.5) {
          if (feature[35] <= 9995.5) {
            if (feature[35] <= 9957.5) {
              if (feature[18] <= 0.166654072701931) {
                if (feature[21] <= -1153.5) {
                  if (feature[12] <= 0.3541666716337204) {
                    if (feature[30] <= 560.0) {
                      if (feature[7] <= 0.5) {
                        return 0.978021978021978;
                      }
                      return 0.7222222222222222;
                    }
                    if (feature[18] <= 0.00011794131569331512) {
                      return 1.0;
                    }
                    return 0.0;
                  }
                  return 0.0;
                }
                if (feature[9] <= 0.7207792401313782) {
                  if (feature[6] <= 21.5) {
                    if (feature[30] <= 145.0) {
                      return 0.27714285714285714;
                    }
                    return 0.39655973965597396;
                  }
                  if (feature[15] <= 0.0021377471275627613) {
                    return 0.16664395694236273;
                  }
                  return 0.3503575076608784;
                }
                if (feature[4] <= 0.5) {
                  if (feature[15] <= 0.0018872940563596785) {
                    return 0.6324786324786325;
                  }
                  return 0.9032258064516129;
                }
                if (feature[6] <= 0.5) {
                  return 0.18292682926829268;
                }
                return 0.5;
              }
              if (feature[9] <= 0.6833333373069763) {
                if (feature[13] <= 13.5) {
                  if (feature[10] <= 0.1547619104385376) {
                    if (feature[17] <= 0.009041445329785347) {
                      return 0.9452054794520548;
                    }
                    return 0.0;
                  }
                  return 0.0;
                }
                if (feature[14] <= 5.5) {
                  if (feature[12] <= 0.006410256493836641) {
                    return 0.6724137931034483;
                  }
                  return 0.4641509433962264;
                }
                return 1.0;
              }
              if (feature[17] <= 0.000985515012871474) {
                if (feature[26] <= 0.5833333432674408) {
                  if (feature[17] <= 0.000043572985305218026) {
                    return 0.9166666666666666;
                  }
                  return 1.0;
                }
                if (feature[33] <= 9.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[13] <= 74.0) {
                if (feature[35] <= 9642.5) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[18] <= 0.7660486400127411) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[20] <= 0.008550000144168735) {
              if (feature[21] <= -1153.0) {
                if (feature[4] <= 0.5) {
                  return 0.0;
                }
                if (feature[13] <= 11.0) {
                  return 0.0;
                }
                if (feature[28] <= 3.5) {
                  return 0.9964912280701754;
                }
                return 0.0;
              }
              if (feature[29] <= 1.0) {
                if (feature[37] <= 0.5) {
                  if (feature[15] <= 0.08918383345007896) {
                    return 0.3302155347702318;
                  }
                  return 0.6541353383458647;
                }
                if (feature[33] <= 9.5) {
                  return 0.41150442477876104;
                }
                return 0.08585055643879173;
              }
              if (feature[15] <= 0.10051806271076202) {
                if (feature[32] <= 5.5) {
                  return 0.4052177177177177;
                }
                return 0.17843866171003717;
              }
              if (feature[6] <= 138.5) {
                return 0.5630498533724341;
              }
              return 0.8061674008810573;
            }
            if (feature[33] <= 8.5) {
              if (feature[28] <= 1.5) {
                if (feature[13] <= 14.5) {
                  if (feature[35] <= 9976.5) {
                    return 0.42857142857142855;
                  }
                  return 0.7592592592592593;
                }
                if (feature[15] <= 0.00025193107285303995) {
                  return 0.18032786885245902;
                }
                return 0.5;
              }
              if (feature[10] <= 0.05505952425301075) {
                if (feature[34] <= 9.5) {
                  return 0.9598540145985401;
                }
                return 0.68;
              }
              if (feature[35] <= 9959.5) {
                return 0.0;
              }
              return 0.578125;
            }
            if (feature[20] <= 0.01360000018030405) {
              if (feature[18] <= 0.013098604511469603) {
                if (feature[18] <= 0.0013587906141765416) {
                  return 0.5607734806629834;
                }
                return 0.20930232558139536;
              }
              if (feature[15] <= 0.4835740029811859) {
                return 0.9354838709677419;
              }
              return 0.5882352941176471;
            }
            if (feature[18] <= 0.0055468890350311995) {
              if (feature[15] <= 0.3172585219144821) {
                return 0.14869029275808937;
              }
              return 0.7307692307692307;
            }
            if (feature[9] <= 0.08012820780277252) {
              return 0.8732394366197183;
            }
            return 0.3333333333333333;
          }
          if (feature[20] <= 0.07484999857842922) {
            if (feature[21] <= -1154.5) {
              if (feature[17] <= 0.006712792674079537) {
                if (feature[32] <= 1.5) {
                  if (feature[10] <= 0.3583333343267441) {
                    return 1.0;
                  }
                  if (feature[17] <= 0.00004190631807432510) {
                    return 1.0;
                  }
                  return 0.0;
                }
                if (feature[22] <= -1151.5) {
                  if (feature[21] <= -1202.5) {
                    return 0.9861751152073732;
                  }
                  return 0.90625;
                }
                if (feature[21] <= -1202.5) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[29] <= 1.5) {
                return 0.0;
              }
              if (feature[28] <= 0.5) {
                return 1.0;
              }
              if (feature[31] <= 2.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[32] <= 5.5) {
              if (feature[35] <= 9998.5) {
                if (feature[14] <= 2.5) {
                  if (feature[6] <= 0.5) {
                    return 0.24193548387096775;
                  }
                  return 0.5802901450725363;
                }
                if (feature[9] <= 0.12132352963089943) {
                  return 0.41102181400688864;
                }
                return 0.5378440366972477;
              }
              if (feature[0] <= 0.5) {
                if (feature[6] <= 0.5) {
                  return 0.4148606811145511;
                }
                return 0.6132375293629957;
              }
              if (feature[10] <= 0.1527777798473835) {
                return 0.05;
              }
              return 0.3333333333333333;
            }
            if (feature[25] <= 0.7083333432674408) {
              if (feature[13] <= 100.0) {
                if (feature[18] <= 0.07723623514175415) {
                  return 0.2926829268292683;
                }
                return 0.7666666666666667;
              }
              if (feature[14] <= 4.0) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[28] <= 12.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[10] <= 0.03935185261070728) {
            if (feature[33] <= 8.5) {
              if (feature[22] <= -1077.0) {
                if (feature[23] <= 1.5) {
                  if (feature[13] <= 61.0) {
                    return 0.9159663865546218;
                  }
                  return 0.0;
                }
                if (feature[32] <= 4.5) {
                  return 0.982840800762631;
                }
                return 0.8292682926829268;
              }
              if (feature[12] <= 0.0555555559694767) {
                if (feature[34] <= 2.0) {
                  return 0.0;
                }
                return 1.0;
              }
              return 0.0;
            }
            if (feature[1] <= 0.5) {
              if (feature[18] <= 0.0028583171078935266) {
                if (feature[24] <= 5.5) {
                  return 0.44635193133047213;
                }
                return 0.9;
              }
              if (feature[8] <= 0.1666666716337204) {
                return 0.9487179487179487;
              }
              return 0.0;
            }
            if (feature[17] <= 0.000006283380571403541) {
              if (feature[18] <= 0.0014801986399106681) {
                return 0.42718446601941745;
              }
              return 0.9444444444444444;
            }
            if (feature[15] <= 0.10870449990034103) {
              return 0.011627906976744186;
            }
            return 0.5;
          }
          if (feature[10] <= 0.39047619700431824) {
            if (feature[9] <= 0.12916667014360428) {
              if (feature[18] <= 0.009011538233608007) {
                if (feature[33] <= 10.5) {
                  return 0.30357142857142855;
                }
                return 0.0;
              }
              if (feature[17] <= 0.0001517160126240924) {
                return 0.8461538461538461;
              }
              return 0.4375;
            }
            if (feature[28] <= 1.5) {
              if (feature[15] <= 0.1905709503334947) {
                return 0.14285714285714285;
              }
              return 1.0;
            }
            if (feature[16] <= 0.5) {
              return 0.647887323943662;
            }
            return 0.8947368421052632;
          }
          return 0.0;
        }
        if (feature[15] <= 0.3125520646572113) {
          if (feature[21] <= -0.5) {
            if (feature[9] <= 0.563492089509964) {
              if (feature[35] <= 9804.0) {
                if (feature[11] <= 0.516025647521019) {
                  if (feature[30] <= 3.0) {
                    if (feature[12] <= 0.01666666753590107) {
                      return 0.9;
                    }
                    return 0.0;
                  }
                  if (feature[13] <= 82.0) {
                    return 0.02857142857142857;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              if (feature[29] <= 1.0) {
                if (feature[17] <= 0.0007846504158806056) {
                  if (feature[14] <= 1.5) {
                    return 0.0;
                  }
                  return 0.6125;
                }
                return 0.0;
              }
              if (feature[2] <= 0.5) {
                if (feature[13] <= 14.0) {
                  return 0.0;
                }
                return 0.8695652173913043;
              }
              if (feature[30] <= 21.0) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[13] <= 46.5) {
              if (feature[33] <= 5.5) {
                return 0.0;
              }
              if (feature[14] <= 3.5) {
                if (feature[14] <= 1.5) {
                  return 0.5;
                }
                return 0.9415204678362573;
              }
              if (feature[16] <= 0.5) {
                return 0.0;
              }
              return 1.0;
            }
            if (feature[13] <= 56.5) {
              if (feature[28] <= 3.5) {
                if (feature[4] <= 0.5) {
                  return 0.4;
                }
                return 0.0;
              }
              if (feature[35] <= 9996.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[34] <= 9.5) {
              if (feature[33] <= 22.5) {
                return 0.9574468085106383;
              }
              return 0.0;
            }
            if (feature[12] <= 0.07411067187786102) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[25] <= 0.6458333432674408) {
            if (feature[35] <= 9966.5) {
              if (feature[29] <= 1.0) {
                if (feature[18] <= 0.18169396370649338) {
                  if (feature[30] <= 14.5) {
                    return 0.19117647058823528;
                  }
                  return 0.05167958656330749;
                }
                if (feature[30] <= 11.5) {
                  return 0.5954063604240283;
                }
                return 0.13253012048192772;
              }
              if (feature[18] <= 0.5430782735347748) {
                if (feature[10] <= 0.17573529481887817) {
                  return 0.10252544289483603;
                }
                return 0.26003824091778205;
              }
              if (feature[11] <= 0.1269230805337429) {
                return 0.803921568627451;
              }
              return 0.1794871794871795;
            }
            if (feature[15] <= 0.0000392394340451573950) {
              if (feature[18] <= 0.23350950330495834) {
                if (feature[13] <= 28.5) {
                  return 0.42342342342342343;
                }
                return 0.2929634641407307;
              }
              if (feature[12] <= 0.25833334028720856) {
                return 0.7916666666666666;
              }
              return 0.0;
            }
            if (feature[4] <= 0.5) {
              if (feature[29] <= 1.0) {
                return 0.3834412580943571;
              }
              return 0.16326530612244897;
            }
            if (feature[10] <= 0.04396135360002518) {
              return 0.12995391705069123;
            }
            return 0.29095354523227385;
          }
          if (feature[35] <= 9943.5) {
            if (feature[18] <= 0.000028828992071794346) {
              if (feature[27] <= 3.5) {
                if (feature[11] <= 0.5166666805744171) {
                  return 0.1288888888888889;
                }
                return 0.6;
              }
              return 1.0;
            }
            if (feature[8] <= 0.45000000298023224) {
              if (feature[17] <= 0.0002355830220039934) {
                return 0.36363636363636365;
              }
              return 0.7857142857142857;
            }
            if (feature[13] <= 107.0) {
              return 0.8787878787878788;
            }
            return 0.0;
          }
          if (feature[17] <= 0.0000010989856491505634) {
            if (feature[29] <= 1.0) {
              if (feature[18] <= 0.008118661819025874) {
                return 0.46368715083798884;
              }
              return 0.7567567567567568;
            }
            if (feature[13] <= 26.0) {
              return 0.9545454545454546;
            }
            return 0.7619047619047619;
          }
          if (feature[15] <= 0.0054799155332148075) {
            if (feature[17] <= 0.00003137396015517879) {
              return 0.36363636363636365;
            }
            return 0.7662337662337663;
          }
          if (feature[18] <= 0.22508301585912704) {
            return 0.36283185840707965;
          }
          return 0.9230769230769231;
        }
        if (feature[15] <= 0.4881301820278168) {
          if (feature[28] <= 2.5) {
            if (feature[32] <= 1.5) {
              if (feature[1] <= 0.5) {
                if (feature[15] <= 0.3712189048528671) {
                  if (feature[17] <= 0.00015629596600774676) {
                    return 0.3333333333333333;
                  }
                  return 0.9090909090909091;
                }
                if (feature[17] <= 0.00021866536553716287) {
                  return 1.0;
                }
                return 0.35294117647058826;
              }
              if (feature[15] <= 0.45658761262893677) {
                if (feature[35] <= 9993.5) {
                  return 0.023255813953488372;
                }
                return 0.1388888888888889;
              }
              if (feature[30] <= 6.0) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[30] <= 2.5) {
              if (feature[15] <= 0.48007676005363464) {
                if (feature[33] <= 5.5) {
                  return 0.19047619047619047;
                }
                return 0.7226277372262774;
              }
              if (feature[13] <= 32.5) {
                return 0.0;
              }
              return 0.5;
            }
            if (feature[9] <= 0.1339285746216774) {
              if (feature[14] <= 0.5) {
                return 0.0;
              }
              return 0.4158878504672897;
            }
            if (feature[17] <= 0.0006319328094832599) {
              return 0.7875;
            }
            return 0.2647058823529412;
          }
          if (feature[1] <= 0.5) {
            if (feature[25] <= 0.550000011920929) {
              if (feature[17] <= 0.0006718184158671647) {
                if (feature[13] <= 50.5) {
                  return 0.4426229508196721;
                }
                return 0.0967741935483871;
              }
              if (feature[12] <= 0.06904762238264084) {
                return 0.4696969696969697;
              }
              return 0.9;
            }
            if (feature[35] <= 9997.0) {
              if (feature[2] <= 0.5) {
                return 1.0;
              }
              return 0.16666666666666666;
            }
            if (feature[15] <= 0.3521222174167633) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[13] <= 52.5) {
            if (feature[15] <= 0.3473382145166397) {
              return 0.0;
            }
            if (feature[18] <= 0.000015849520423216745) {
              return 0.5;
            }
            return 0.1111111111111111;
          }
          if (feature[9] <= 0.44949495792388916) {
            if (feature[5] <= 0.5) {
              return 0.0;
            }
            return 0.75;
          }
          return 1.0;
        }
        if (feature[17] <= 0.010525439400225878) {
          if (feature[33] <= 5.5) {
            if (feature[18] <= 0.759567141532898) {
              if (feature[14] <= 2.5) {
                if (feature[8] <= 0.25) {
                  return 0.0;
                }
                return 1.0;
              }
              if (feature[8] <= 0.25) {
                return 0.0;
              }
              return 0.26666666666666666;
            }
            return 1.0;
          }
          if (feature[13] <= 80.0) {
            if (feature[32] <= 1.5) {
              if (feature[17] <= 0.0014124015579000115) {
                return 0.9090909090909091;
              }
              return 0.0;
            }
            if (feature[15] <= 0.6563325822353363) {
              return 0.8178913738019169;
            }
            return 0.9908256880733946;
          }
          if (feature[29] <= 1.5) {
            if (feature[15] <= 0.49521590769290924) {
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        if (feature[11] <= 0.5723982155323029) {
          if (feature[11] <= 0.10555555671453476) {
            if (feature[30] <= 24.5) {
              if (feature[33] <= 12.5) {
                return 0.0;
              }
              return 0.14285714285714285;
            }
            return 1.0;
          }
          if (feature[14] <= 2.5) {
            return 0.0;
          }
          if (feature[28] <= 1.5) {
            return 0.4;
          }
          return 1.0;
        }
        if (feature[9] <= 0.14772727340459824) {
          return 1.0;
        }
        return 0.0;
      }
      if (feature[24] <= 1.5) {
        if (feature[18] <= 0.012317967135459185) {
          if (feature[35] <= 9983.5) {
            if (feature[15] <= 0.0015534039121121168) {
              if (feature[18] <= 0.0009589336987119168) {
                if (feature[34] <= 2.5) {
                  if (feature[13] <= 13.5) {
                    if (feature[33] <= 2.5) {
                      return 0.6510067114093959;
                    }
                    return 0.1565137614678899;
                  }
                  if (feature[8] <= 0.25) {
                    return 0.35101442190173554;
                  }
                  return 0.6006600660066007;
                }
                if (feature[37] <= 0.5) {
                  if (feature[33] <= 7.5) {
                    return 0.182845552013909;
                  }
                  return 0.05923694779116466;
                }
                if (feature[33] <= 2.5) {
                  return 0.7246376811594203;
                }
                return 0.05870117864571296;
              }
              if (feature[33] <= 7.5) {
                if (feature[9] <= 0.3095238208770752) {
                  if (feature[1] <= 0.5) {
                    return 0.37553191489361704;
                  }
                  return 0.51875;
                }
                if (feature[15] <= 0.0008851082238834351) {
                  return 0.7125;
                }
                return 0.17391304347826086;
              }
              if (feature[8] <= 0.25) {
                if (feature[17] <= 0.006487780250608921) {
                  return 0.18938307030129126;
                }
                return 0.8571428571428571;
              }
              if (feature[14] <= 1.5) {
                return 0.3333333333333333;
              }
              return 0.9375;
            }
            if (feature[33] <= 1.5) {
              if (feature[22] <= -1103.0) {
                if (feature[30] <= 0.5) {
                  if (feature[15] <= 0.3619954511523247) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[14] <= 3.5) {
                  return 0.19827586206896552;
                }
                return 0.06382978723404255;
              }
              if (feature[35] <= 9814.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[17] <= 0.00015281882951967418) {
              if (feature[18] <= 0.000370892186765559) {
                if (feature[17] <= 0.00014619953435612842) {
                  return 0.6290322580645161;
                }
                return 0.0;
              }
              if (feature[18] <= 0.0008878333319444209) {
                return 0.125;
              }
              return 0.44664031620553357;
            }
            if (feature[17] <= 0.026333125308156013) {
              if (feature[38] <= 0.5) {
                return 0.6449086161879896;
              }
              return 0.48727272727272725;
            }
            if (feature[1] <= 0.5) {
              return 0.8927038626609443;
            }
            return 0.5483870967741935;
          }
          if (feature[15] <= 0.0030637799063697457) {
            if (feature[33] <= 3.5) {
              if (feature[10] <= 0.18333333730697632) {
                if (feature[7] <= 0.5) {
                  if (feature[13] <= 20.5) {
                    return 0.27380952380952384;
                  }
                  return 0.7804878048780488;
                }
                if (feature[18] <= 0.000040322744098375550) {
                  return 0.8198581560283688;
                }
                return 0.56875;
              }
              if (feature[34] <= 1.5) {
                if (feature[22] <= -1102.0) {
                  return 0.3;
                }
                return 1.0;
              }
              if (feature[31] <= 2.5) {
                return 0.05714285714285714;
              }
              return 0.5;
            }
            if (feature[37] <= 0.5) {
              if (feature[34] <= 2.5) {
                if (feature[32] <= 1.5) {
                  return 0.5052206130010104;
                }
                return 0.7688172043010753;
              }
              if (feature[35] <= 9994.5) {
                return 0.24608501118568232;
              }
              return 0.4009216589861751;
            }
            if (feature[15] <= 0.0015441921423189342) {
              if (feature[35] <= 9998.5) {
                return 0.12723449001051526;
              }
              return 0.3323076923076923;
            }
            if (feature[19] <= 0.5) {
              return 0.18181818181818182;
            }
            return 0.7857142857142857;
          }
          if (feature[22] <= -1152.5) {
            if (feature[18] <= 0.00012543818593258038) {
              if (feature[30] <= 60.0) {
                if (feature[17] <= 0.0032883203821256757) {
                  return 1.0;
                }
                return 0.02702702702702703;
              }
              if (feature[13] <= 24.5) {
                return 0.2;
              }
              return 1.0;
            }
            if (feature[9] <= 0.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[22] <= -1102.0) {
            if (feature[15] <= 0.3067663460969925) {
              if (feature[15] <= 0.01881815865635872) {
                return 0.6522633744855967;
              }
              return 0.7533333333333333;
            }
            if (feature[6] <= 5.0) {
              return 0.0;
            }
            return 0.9638297872340426;
          }
          if (feature[4] <= 0.5) {
            if (feature[34] <= 2.5) {
              return 0.6617647058823529;
            }
            return 0.13043478260869565;
          }
          if (feature[17] <= 0.000031144252716330810) {
            return 0.0;
          }
          return 0.7795918367346939;
        }
        if (feature[13] <= 5.5) {
          if (feature[33] <= 6.5) {
            if (feature[35] <= 9970.5) {
              if (feature[35] <= 9720.5) {
                if (feature[33] <= 5.5) {
                  if (feature[33] <= 4.5) {
                    return 0.6;
                  }
                  return 1.0;
                }
                if (feature[35] <= 9569.5) {
                  return 0.75;
                }
                return 0.15492957746478872;
              }
              if (feature[18] <= 0.1214134655892849) {
                if (feature[35] <= 9761.0) {
                  return 0.8235294117647058;
                }
                return 0.44;
              }
              if (feature[15] <= 0.11370537057518959) {
                return 0.5826446280991735;
              }
              return 0.803030303030303;
            }
            if (feature[15] <= 0.16186480224132538) {
              if (feature[18] <= 0.6218962669372559) {
                if (feature[18] <= 0.02611807081848383) {
                  return 0.5670103092783505;
                }
                return 0.7514563106796116;
              }
              if (feature[18] <= 0.7760863304138184) {
                return 0.2823529411764706;
              }
              return 0.75;
            }
            if (feature[18] <= 0.05680508725345135) {
              if (feature[17] <= 0.004434165079146624) {
                return 0.9411764705882353;
              }
              return 0.5263157894736842;
            }
            if (feature[15] <= 0.2914223223924637) {
              return 0.9705882352941176;
            }
            return 0.88125;
          }
          if (feature[15] <= 0.0004236649547237903) {
            if (feature[14] <= 0.5) {
              if (feature[35] <= 9930.0) {
                if (feature[13] <= 1.5) {
                  return 0.2857142857142857;
                }
                return 0.0;
              }
              if (feature[35] <= 9955.5) {
                return 0.8333333333333334;
              }
              return 0.2962962962962963;
            }
            if (feature[16] <= 0.5) {
              if (feature[1] <= 0.5) {
                return 0.14516129032258066;
              }
              return 0.4375;
            }
            if (feature[18] <= 0.2756830155849457) {
              return 0.08171206225680934;
            }
            return 0.3225806451612903;
          }
          if (feature[18] <= 0.19323765486478806) {
            if (feature[18] <= 0.027345587499439716) {
              if (feature[18] <= 0.021973617374897003) {
                return 0.4205607476635514;
              }
              return 0.12195121951219512;
            }
            if (feature[17] <= 0.00032659572025295347) {
              return 0.24324324324324326;
            }
            return 0.5714285714285714;
          }
          if (feature[18] <= 0.8246820271015167) {
            if (feature[17] <= 0.0001799793099053204) {
              return 0.2;
            }
            return 0.8014705882352942;
          }
          return 0.0;
        }
        if (feature[17] <= 0.0003117086598649621) {
          if (feature[18] <= 0.38315966725349426) {
            if (feature[4] <= 0.5) {
              if (feature[22] <= -1151.5) {
                if (feature[15] <= 0.05735619179904461) {
                  return 0.6931530008453085;
                }
                return 0.8007889546351085;
              }
              if (feature[11] <= 0.1339285746216774) {
                return 0.7215189873417721;
              }
              return 0.28;
            }
            if (feature[30] <= 335.0) {
              if (feature[13] <= 106.5) {
                return 0.5329949238578681;
              }
              return 0.0;
            }
            if (feature[14] <= 3.5) {
              return 0.9642857142857143;
            }
            return 0.0;
          }
          if (feature[29] <= 1.0) {
            if (feature[13] <= 6.5) {
              return 0.0;
            }
            if (feature[35] <= 9583.0) {
              return 0.5;
            }
            return 0.9348441926345609;
          }
          if (feature[17] <= 0.00029501470271497965) {
            if (feature[14] <= 2.5) {
              return 0.5483870967741935;
            }
            return 0.9285714285714286;
          }
          return 0.0;
        }
        if (feature[4] <= 0.5) {
          if (feature[18] <= 0.2155926451086998) {
            if (feature[22] <= -501.0) {
              if (feature[13] <= 13.5) {
                return 0.8950930626057529;
              }
              return 0.7809747504403993;
            }
            return 0.0;
          }
          if (feature[22] <= -1102.0) {
            if (feature[13] <= 7.5) {
              return 0.7;
            }
            return 0.9636898920510304;
          }
          if (feature[13] <= 23.5) {
            return 0.39285714285714285;
          }
          return 0.9019607843137255;
        }
        if (feature[39] <= 0.5) {
          if (feature[13] <= 47.5) {
            if (feature[38] <= 0.5) {
              return 0.7666034155597723;
            }
            return 0.5533980582524272;
          }
          if (feature[34] <= 8.5) {
            return 0.9203539823008849;
          }
          return 0.5714285714285714;
        }
        if (feature[17] <= 0.0004488270642468706) {
          if (feature[30] <= 335.0) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[30] <= 195.0) {
          return 1.0;
        }
        return 0.49122807017543857;
      }
      if (feature[18] <= 0.009063372854143381) {
        if (feature[22] <= -1151.5) {
          if (feature[33] <= 4.5) {
            if (feature[32] <= 2.5) {
              if (feature[3] <= 0.5) {
                if (feature[6] <= -3.5) {
                  if (feature[13] <= 21.5) {
                    return 0.41798941798941797;
                  }
                  return 0.11347517730496454;
                }
                if (feature[28] <= 1.0) {
                  return 0.801394035644962;
                }
                return 0.6883545497406883;
              }
              if (feature[23] <= 2.5) {
                if (feature[9] <= 0.25) {
                  return 0.9694061187762447;
                }
                return 0.8292682926829268;
              }
              if (feature[12] <= 0.1180555559694767) {
                return 0.869198312236287;
              }
              return 0.5;
            }
            if (feature[30] <= 0.5) {
              if (feature[28] <= 2.5) {
                if (feature[24] <= 2.5) {
                  return 0.723404255319149;
                }
                return 0.9929213177239314;
              }
              if (feature[35] <= 9851.0) {
                return 0.7214285714285714;
              }
              return 0.900484131253362;
            }
            if (feature[13] <= 13.5) {
              if (feature[38] <= 0.5) {
                return 0.8901282766313441;
              }
              return 0.6779661016949152;
            }
            if (feature[37] <= 0.5) {
              return 0.8218928164196123;
            }
            return 0.6139860139860139;
          }
          if (feature[35] <= 9992.5) {
            if (feature[24] <= 2.5) {
              if (feature[18] <= 0.0004953992029186338) {
                if (feature[6] <= 15.5) {
                  return 0.6311030741410488;
                }
                return 0.3412118607649334;
              }
              if (feature[37] <= 0.5) {
                return 0.75018234865062;
              }
              return 0.3622291021671827;
            }
            if (feature[33] <= 9.5) {
              if (feature[6] <= -1.5) {
                return 0.38181818181818183;
              }
              return 0.7743563856638062;
            }
            if (feature[22] <= -1153.5) {
              return 0.710077519379845;
            }
            return 0.3535554450522128;
          }
          if (feature[6] <= 0.5) {
            if (feature[23] <= 5.5) {
              if (feature[13] <= 11.5) {
                return 0.7773722627737226;
              }
              return 0.3693379790940767;
            }
            if (feature[12] <= 0.06250000186264515) {
              return 1.0;
            }
            return 0.7619047619047619;
          }
          if (feature[35] <= 9997.5) {
            if (feature[14] <= 2.5) {
              return 0.7957710159876225;
            }
            return 0.6650469711694201;
          }
          if (feature[22] <= -1262.0) {
            return 0.4573643410852713;
          }
          return 0.8184456626894551;
        }
        if (feature[5] <= 0.5) {
          if (feature[38] <= 0.5) {
            if (feature[29] <= 1.0) {
              if (feature[17] <= 0.00012777749361703172) {
                if (feature[30] <= 0.5) {
                  return 0.12083071113908118;
                }
                return 0.40802213001383125;
              }
              if (feature[15] <= 0.44642817974090576) {
                return 0.08715953307392996;
              }
              return 0.5365853658536586;
            }
            if (feature[33] <= 9.5) {
              if (feature[28] <= 1.0) {
                return 0.0;
              }
              return 0.9259259259259259;
            }
            if (feature[15] <= 0.0027923408488277346) {
              return 0.125;
            }
            return 0.6923076923076923;
          }
          if (feature[23] <= 1.5) {
            if (feature[18] <= 0.0026446226984262466) {
              if (feature[20] <= 0.007600000128149986) {
                return 0.05454545454545454;
              }
              return 1.0;
            }
            if (feature[33] <= 9.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[13] <= 28.5) {
            if (feature[28] <= 1.5) {
              return 0.0;
            }
            return 0.8877551020408163;
          }
          if (feature[9] <= 0.6333333551883698) {
            return 0.5054945054945055;
          }
          return 1.0;
        }
        if (feature[15] <= 0.003830531146377325) {
          if (feature[35] <= 9994.5) {
            if (feature[26] <= 0.75) {
              if (feature[24] <= 4.5) {
                return 0.15925925925925927;
              }
              return 0.5147058823529411;
            }
            if (feature[22] <= -1126.0) {
              return 0.16778523489932887;
            }
            return 0.5204375359815774;
          }
          if (feature[12] <= 0.008333333767950535) {
            if (feature[22] <= -1130.5) {
              return 0.4666666666666667;
            }
            return 0.8266033254156769;
          }
          if (feature[6] <= 201.0) {
            return 0.5574712643678161;
          }
          return 0.8571428571428571;
        }
        if (feature[11] <= 0.9444444477558136) {
          if (feature[22] <= -1045.5) {
            if (feature[6] <= -30.5) {
              return 0.0;
            }
            return 0.8947368421052632;
          }
          return 0.0;
        }
        if (feature[18] <= 0.0013805102789774537) {
          if (feature[18] <= 0.000258286323514767) {
            return 0.8211920529801324;
          }
          return 0.5858585858585859;
        }
        if (feature[35] <= 9982.0) {
          return 0.0945945945945946;
        }
        return 0.7111111111111111;
      }
      if (feature[33] <= 8.5) {
        if (feature[22] <= -1062.5) {
          if (feature[30] <= 0.5) {
            if (feature[17] <= 0.00014471132453763857) {
              if (feature[17] <= 0.00014360083150677383) {
                if (feature[14] <= 6.5) {
                  return 0.9136437466161342;
                }
                return 0.4166666666666667;
              }
              if (feature[18] <= 0.03063437808305025) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[15] <= 0.00018047630146611482) {
              if (feature[12] <= 0.18333333730697632) {
                return 0.9669421487603306;
              }
              return 0.1076923076923077;
            }
            if (feature[33] <= 7.5) {
              return 0.9514512785072564;
            }
            return 0.9822512844465203;
          }
          if (feature[20] <= 0.0023499999006162398) {
            if (feature[38] <= 0.5) {
              if (feature[37] <= 0.5) {
                return 0.8384188626907073;
              }
              return 0.6163583252190847;
            }
            if (feature[4] <= 0.5) {
              return 0.8521604938271605;
            }
            return 0.6074766355140186;
          }
          if (feature[20] <= 0.4461499862372875) {
            if (feature[26] <= 0.75) {
              return 0.0;
            }
            return 0.9757085020242915;
          }
          if (feature[15] <= 0.021574820391833782) {
            return 0.8201581027667985;
          }
          return 0.9565689467969598;
        }
        if (feature[30] <= 0.5) {
          if (feature[15] <= 0.22042487561702728) {
            if (feature[18] <= 0.4674199968576431) {
              if (feature[34] <= 2.5) {
                return 0.4845360824742268;
              }
              return 0.15706806282722513;
            }
            if (feature[15] <= 0.131320059299469) {
              return 0.6923076923076923;
            }
            return 0.12857142857142856;
          }
          if (feature[34] <= 6.5) {
            if (feature[10] <= 0.06666666828095913) {
              return 0.898989898989899;
            }
            return 0.4166666666666667;
          }
          if (feature[18] <= 0.271371454000473) {
            return 0.8571428571428571;
          }
          return 0.34375;
        }
        if (feature[14] <= 1.5) {
          if (feature[15] <= 0.0000571059135836549100) {
            if (feature[33] <= 3.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[13] <= 46.0) {
            return 0.9316770186335404;
          }
          return 0.693069306930693;
        }
        if (feature[23] <= 6.5) {
          if (feature[34] <= 14.5) {
            return 0.7392055267702936;
          }
          return 0.21739130434782608;
        }
        if (feature[34] <= 13.5) {
          return 0.47619047619047616;
        }
        return 0.0;
      }
      if (feature[14] <= 0.5) {
        if (feature[11] <= 0.9000000059604645) {
          if (feature[33] <= 9.5) {
            if (feature[22] <= -1027.0) {
              if (feature[12] <= 0.08333333395421505) {
                return 0.4195583596214511;
              }
              return 0.8181818181818182;
            }
            return 1.0;
          }
          if (feature[34] <= 5.5) {
            if (feature[13] <= 60.5) {
              return 0.9814814814814815;
            }
            return 0.5;
          }
          if (feature[9] <= 0.09090909361839294) {
            return 0.8333333333333334;
          }
          return 0.0;
        }
        if (feature[7] <= 0.5) {
          return 1.0;
        }
        if (feature[15] <= 0.6805115342140198) {
          return 0.0;
        }
        return 1.0;
      }
      if (feature[28] <= 1.5) {
        if (feature[15] <= 0.21749676764011383) {
          if (feature[11] <= 0.7335164844989777) {
            if (feature[34] <= 7.5) {
              return 0.08108108108108109;
            }
            return 1.0;
          }
          return 1.0;
        }
        return 1.0;
      }
      if (feature[15] <= 0.4075489342212677) {
        if (feature[22] <= -1135.0) {
          if (feature[18] <= 0.19120526313781738) {
            return 0.7283856159143076;
          }
          return 0.8520499108734403;
        }
        if (feature[33] <= 9.5) {
          return 0.25225225225225223;
        }
        return 0.6956521739130435;
      }
      if (feature[22] <= -526.0) {
        if (feature[29] <= 1.0) {
          return 0.875;
        }
        return 0.9907407407407407;
      }
      return 0.0;
    }
    // Reached when feature[36] > 0.5, so for 0/1 inputs this is the feature[36] = 1 case.
    if (feature[4] <= 0.5) {
      if (feature[20] <= 0.0023499999006162398) {
        if (feature[22] <= -1101.5) {
          if (feature[26] <= 0.7321428656578064) {
            if (feature[30] <= 30.5) {
              if (feature[22] <= -1153.5) {
                if (feature[35] <= 9841.5) {
                  if (feature[1] <= 0.5) {
                    return 0.0;
                  }
                  return 1.0;
                }
                if (feature[13] <= 33.0) {
                  if (feature[10] <= 0.19230769574642181) {
                    return 0.5945945945945946;
                  }
                  return 1.0;
                }
                if (feature[12] <= 0.39270833134651184) {
                  return 0.0625;
                }
                return 0.75;
              }
              if (feature[18] <= 0.18359822779893875) {
                if (feature[35] <= 9951.5) {
                  if (feature[21] <= -1026.5) {
                    return 1.0;
                  }
                  return 0.06704361873990307;
                }
                if (feature[15] <= 0.00000810832716524601) {
                  return 0.22365988909426987;
                }
                return 0.05134474327628362;
              }
              if (feature[11] <= 0.4087301641702652) {
                if (feature[17] <= 0.000050388420277158730) {
                  return 1.0;
                }
                return 0.23809523809523808;
              }
              return 0.0;
            }
            if (feature[18] <= 0.0000055627021993132075) {
              if (feature[35] <= 9977.0) {
                if (feature[8] <= 0.5833333432674408) {
                  if (feature[34] <= 20.5) {
                    return 0.023255813953488372;
                  }
                  return 1.0;
                }
                return 1.0;
              }
              if (feature[11] <= 0.0555555559694767) {
                return 0.0;
              }
              if (feature[8] <= 0.2916666716337204) {
                return 0.9615384615384616;
              }
              return 0.0;
            }
            if (feature[33] <= 21.5) {
              if (feature[24] <= 3.5) {
                if (feature[10] <= 0.3499999940395355) {
                  return 0.037037037037037035;
                }
                return 1.0;
              }
              if (feature[17] <= 0.000086810850916663180) {
                return 0.5517241379310345;
              }
              return 0.07692307692307693;
            }
            return 0.0;
          }
          if (feature[15] <= 0.135277159512043) {
            if (feature[13] <= 9.5) {
              if (feature[29] <= 1.0) {
                if (feature[12] <= 0.5833333432674408) {
                  if (feature[33] <= 2.5) {
                    return 0.4782608695652174;
                  }
                  return 0.04938271604938271;
                }
                return 1.0;
              }
              if (feature[12] <= 0.05505952425301075) {
                if (feature[15] <= 0.00019781082937697647) {
                  return 0.9444444444444444;
                }
                return 0.0;
              }
              if (feature[18] <= 0.004756530099257361) {
                return 0.04;
              }
              return 0.6666666666666666;
            }
            if (feature[30] <= 36.5) {
              if (feature[15] <= 0.00001362122520731645600) {
                if (feature[23] <= 2.5) {
                  return 0.08866995073891626;
                }
                return 0.4220018034265104;
              }
              if (feature[33] <= 6.5) {
                return 0.5104895104895105;
              }
              return 0.13219895287958114;
            }
            if (feature[35] <= 9995.5) {
              if (feature[14] <= 2.5) {
                return 0.7567567567567568;
              }
              return 0.125;
            }
            if (feature[32] <= 8.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[30] <= 15.5) {
            if (feature[28] <= 4.5) {
              if (feature[17] <= 0.404254212975502) {
                if (feature[33] <= 6.5) {
                  return 0.8731343283582089;
                }
                return 0.0;
              }
              if (feature[18] <= 0.09719239547848701) {
                return 0.03125;
              }
              return 1.0;
            }
            if (feature[12] <= 0.23168214410543442) {
              if (feature[27] <= 1.5) {
                return 0.7647058823529411;
              }
              return 0.26959247648902823;
            }
            if (feature[3] <= 0.5) {
              return 0.07692307692307693;
            }
            return 0.6891891891891891;
          }
          if (feature[18] <= 0.014686393376905471) {
            if (feature[28] <= 12.5) {
              return 0.0;
            }
            if (feature[17] <= 0.0008812732412479818) {
              return 1.0;
            }
            return 0.0;
          }
          return 1.0;
        }
        if (feature[5] <= 0.5) {
          if (feature[33] <= 3.5) {
            if (feature[13] <= 24.5) {
              if (feature[18] <= 0.0005111067148391157) {
                if (feature[12] <= 0.1458333358168602) {
                  if (feature[23] <= 2.5) {
                    return 0.3377777777777778;
                  }
                  return 0.5411764705882353;
                }
                if (feature[17] <= 0.0007952192972879857) {
                  return 0.11403508771929824;
                }
                return 0.5;
              }
              if (feature[13] <= 6.0) {
                if (feature[35] <= 9980.5) {
                  return 1.0;
                }
                return 0.7647058823529411;
              }
              if (feature[34] <= 2.5) {
                return 0.7804878048780488;
              }
              return 0.4431137724550898;
            }
            if (feature[18] <= 0.1343262791633606) {
              if (feature[35] <= 9721.0) {
                if (feature[34] <= 4.5) {
                  return 1.0;
                }
                return 0.3333333333333333;
              }
              if (feature[15] <= 0.8117358386516571) {
                return 0.14333333333333334;
              }
              return 0.7;
            }
            if (feature[9] <= 0.6666666716337204) {
              if (feature[33] <= 2.5) {
                return 0.0;
              }
              return 1.0;
            }
            return 0.0;
          }
          if (feature[30] <= 2.5) {
            if (feature[29] <= 2.5) {
              if (feature[25] <= 0.875) {
                if (feature[18] <= 0.33214160799980164) {
                  return 0.07890122735242548;
                }
                return 0.27249357326478146;
              }
              if (feature[17] <= 0.000075288975494913760) {
                return 0.048380266779589245;
              }
              return 0.02065155661107956;
            }
            if (feature[35] <= 9964.5) {
              if (feature[33] <= 10.5) {
                return 0.1168091168091168;
              }
              return 0.04236540158870256;
            }
            if (feature[17] <= 0.000030716753826709464) {
              return 0.3235724743777452;
            }
            return 0.08567415730337079;
          }
          if (feature[17] <= 0.000018238967641082127) {
            if (feature[25] <= 0.7083333432674408) {
              if (feature[9] <= 0.8095237910747528) {
                return 0.09709338280766852;
              }
              return 0.6964285714285714;
            }
            if (feature[28] <= 1.5) {
              return 0.13319878910191726;
            }
            return 0.31926514399205563;
          }
          if (feature[14] <= 0.5) {
            if (feature[34] <= 3.5) {
              return 0.5217391304347826;
            }
            return 0.17535545023696683;
          }
          if (feature[30] <= 9.5) {
            return 0.04296797294609111;
          }
          return 0.11425539441103644;
        }
        if (feature[33] <= 10.5) {
          if (feature[18] <= 0.0005919089890085161) {
            if (feature[26] <= 0.75) {
              if (feature[13] <= 15.0) {
                if (feature[30] <= 105.0) {
                  return 0.8333333333333334;
                }
                return 0.0;
              }
              if (feature[11] <= 0.9444444477558136) {
                return 0.028169014084507043;
              }
              return 1.0;
            }
            if (feature[13] <= 39.0) {
              if (feature[12] <= 0.1031746044754982) {
                return 0.55;
              }
              return 0.8641975308641975;
            }
            if (feature[12] <= 0.06875000149011612) {
              return 0.6;
            }
            return 0.2;
          }
          if (feature[0] <= 0.5) {
            if (feature[17] <= 0.23855668678879738) {
              if (feature[18] <= 0.2303919941186905) {
                return 0.8367346938775511;
              }
              return 0.9811320754716981;
            }
            return 0.0;
          }
          return 0.0;
        }
        if (feature[9] <= 0.7530364394187927) {
          if (feature[26] <= 0.5833333432674408) {
            if (feature[35] <= 9970.5) {
              if (feature[32] <= 8.5) {
                return 0.07360861759425494;
              }
              return 1.0;
            }
            if (feature[11] <= 0.3028571456670761) {
              return 0.6984126984126984;
            }
            return 0.23163841807909605;
          }
          if (feature[33] <= 11.5) {
            return 0.0;
          }
          if (feature[13] <= 21.0) {
            return 0.0;
          }
          return 1.0;
        }
        if (feature[10] <= 0.25915752351284027) {
          if (feature[1] <= 0.5) {
            if (feature[8] <= 0.5) {
              return 0.0;
            }
            return 1.0;
          }
          return 0.0;
        }
        return 1.0;
      }
      if (feature[35] <= 9938.5) {
        if (feature[18] <= 0.0007110524747986346) {
          if (feature[17] <= 0.000070680387580068780) {
            if (feature[24] <= 2.5) {
              if (feature[26] <= 0.75) {
                if (feature[10] <= 0.21875) {
                  if (feature[13] <= 75.5) {
                    return 0.019801980198019802;
                  }
                  return 0.15;
                }
                return 0.3333333333333333;
              }
              if (feature[13] <= 17.5) {
                if (feature[34] <= 1.5) {
                  return 0.2222222222222222;
                }
                return 0.0;
              }
              if (feature[13] <= 18.5) {
                return 0.8333333333333334;
              }
              return 0.22666666666666666;
            }
            if (feature[26] <= 0.8333333432674408) {
              if (feature[10] <= 0.21875) {
                if (feature[9] <= 0.10795454680919647) {
                  return 0.10638297872340426;
                }
                return 0.3684210526315789;
              }
              return 1.0;
            }
            if (feature[11] <= 0.11437908560037613) {
              if (feature[13] <= 13.0) {
                return 0.0;
              }
              return 0.8611111111111112;
            }
            if (feature[20] <= 0.06409999914467335) {
              return 0.1111111111111111;
            }
            return 1.0;
          }
          if (feature[15] <= 0.09297823812812567) {
            if (feature[15] <= 0.00020618239796021953) {
              if (feature[34] <= 3.5) {
                if (feature[12] <= 0.02380952425301075) {
                  return 1.0;
                }
                return 0.0;
              }
              if (feature[24] <= 3.5) {
                return 1.0;
              }
              return 0.8571428571428571;
            }
            if (feature[17] <= 0.0006147859676275402) {
              return 0.0;
            }
            if (feature[13] <= 38.0) {
              return 1.0;
            }
            return 0.0;
          }
          return 1.0;
        }
        if (feature[13] <= 28.5) {
          if (feature[14] <= 2.5) {
            if (feature[13] <= 8.5) {
              if (feature[18] <= 0.14154322538524866) {
                return 0.0;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[18] <= 0.8007246553897858) {
            if (feature[35] <= 9682.0) {
              return 0.0;
            }
            if (feature[13] <= 23.5) {
              return 0.9411764705882353;
            }
            return 1.0;
          }
          if (feature[34] <= 5.5) {
            if (feature[34] <= 2.5) {
              return 0.16666666666666666;
            }
            return 0.0;
          }
          if (feature[24] <= 4.0) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[10] <= 0.04880952462553978) {
          if (feature[23] <= 7.0) {
            if (feature[18] <= 0.01329429680481553) {
              return 1.0;
            }
            if (feature[35] <= 9917.0) {
              return 0.0;
            }
            return 0.18181818181818182;
          }
          return 1.0;
        }
        if (feature[10] <= 0.375) {
          if (feature[28] <= 1.5) {
            if (feature[8] <= 0.75) {
              return 0.5;
            }
            return 1.0;
          }
          return 1.0;
        }
        return 0.0;
      }
      if (feature[17] <= 0.000004102059392607771) {
        if (feature[35] <= 9988.5) {
          if (feature[25] <= 0.8333333432674408) {
            if (feature[35] <= 9949.0) {
              if (feature[9] <= 0.75) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[34] <= 6.5) {
              if (feature[14] <= 3.5) {
                return 0.038461538461538464;
              }
              return 0.6153846153846154;
            }
            if (feature[35] <= 9952.5) {
              return 0.0;
            }
            return 0.6956521739130435;
          }
          if (feature[28] <= 1.5) {
            if (feature[34] <= 1.5) {
              if (feature[11] <= 0.5) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[34] <= 3.5) {
              return 0.0;
            }
            return 0.5714285714285714;
          }
          if (feature[18] <= 0.6471438705921173) {
            if (feature[33] <= 7.5) {
              return 0.0;
            }
            return 0.9642857142857143;
          }
          return 0.0;
        }
        if (feature[18] <= 0.00034558695915620774) {
          if (feature[13] <= 15.5) {
            if (feature[22] <= -1077.0) {
              return 0.0;
            }
            if (feature[18] <= 0.0000046895515879441520) {
              return 0.5;
            }
            return 1.0;
          }
          if (feature[8] <= 0.1666666716337204) {
            if (feature[18] <= 0.00010705446402425878) {
              return 0.90625;
            }
            return 0.45454545454545453;
          }
          if (feature[33] <= 16.5) {
            return 1.0;
          }
          return 0.0;
        }
        return 1.0;
      }
      if (feature[18] <= 0.8271028995513916) {
        if (feature[13] <= 97.5) {
          if (feature[11] <= 0.12132352963089943) {
            if (feature[22] <= -1046.0) {
              if (feature[17] <= 0.00051988082122989) {
                return 0.9710144927536232;
              }
              return 0.8271604938271605;
            }
            return 0.0;
          }
          if (feature[15] <= 0.00028071294946130365) {
            if (feature[24] <= 4.0) {
              return 0.0;
            }
            return 0.3333333333333333;
          }
          if (feature[24] <= 2.5) {
            return 0.6956521739130435;
          }
          return 0.96;
        }
        return 0.0;
      }
      if (feature[30] <= 5.5) {
        if (feature[13] <= 20.0) {
          return 1.0;
        }
        return 0.0;
      }
      return 1.0;
    }
    // Reached when feature[4] > 0.5. This is the last major partition, keyed on feature[17].
    if (feature[17] <= 0.000026489270567253698) {
      if (feature[25] <= 0.7750000059604645) {
        if (feature[35] <= 9985.5) {
          if (feature[32] <= -654.0) {
            if (feature[39] <= 0.5) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[18] <= 0.122666385024786) {
            if (feature[9] <= 0.8973684012889862) {
              if (feature[35] <= 9569.5) {
                if (feature[22] <= -1101.5) {
                  return 0.0;
                }
                return 0.8095238095238095;
              }
              if (feature[13] <= 48.5) {
                return 0.22691481746599856;
              }
              return 0.068;
            }
            if (feature[18] <= 0.0000048141728257178330) {
              return 1.0;
            }
            if (feature[30] <= 3.0) {
              return 0.9090909090909091;
            }
            return 0.15384615384615385;
          }
          if (feature[30] <= 16.5) {
            if (feature[11] <= 0.3173076957464218) {
              return 1.0;
            }
            if (feature[11] <= 0.4305555522441864) {
              return 0.0;
            }
            return 0.6;
          }
          return 1.0;
        }
        if (feature[10] <= 0.2735042870044708) {
          if (feature[35] <= 9998.5) {
            if (feature[30] <= 37.5) {
              if (feature[11] <= 0.9137931168079376) {
                if (feature[30] <= 11.5) {
                  return 0.3948412698412698;
                }
                return 0.17777777777777778;
              }
              if (feature[30] <= 12.5) {
                return 0.6923076923076923;
              }
              return 1.0;
            }
            if (feature[8] <= 0.125) {
              if (feature[13] <= 13.5) {
                return 0.8846153846153846;
              }
              return 0.3246753246753247;
            }
            if (feature[14] <= 0.5) {
              return 0.9818181818181818;
            }
            return 0.35;
          }
          if (feature[30] <= 12.5) {
            if (feature[12] <= 0.1319444477558136) {
              if (feature[25] <= 0.7083333432674408) {
                return 0.898989898989899;
              }
              return 0.0;
            }
            if (feature[11] <= 0.5131579041481018) {
              return 0.2857142857142857;
            }
            return 0.7169811320754716;
          }
          if (feature[32] <= 6.5) {
            if (feature[14] <= 0.5) {
              return 0.9090909090909091;
            }
            return 0.28703703703703703;
          }
          if (feature[33] <= 23.5) {
            return 0.6153846153846154;
          }
          return 1.0;
        }
        if (feature[33] <= 25.0) {
          if (feature[10] <= 0.3670033663511276) {
            if (feature[33] <= 8.0) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[22] <= -1127.0) {
            return 0.0;
          }
          if (feature[10] <= 0.44949495792388916) {
            return 0.375;
          }
          return 0.8888888888888888;
        }
        if (feature[26] <= 0.5833333432674408) {
          return 0.0;
        }
        return 1.0;
      }
      if (feature[27] <= 1.5) {
        if (feature[0] <= 0.5) {
          if (feature[13] <= 49.5) {
            if (feature[22] <= -993.5) {
              if (feature[35] <= 9967.5) {
                if (feature[1] <= 0.5) {
                  return 0.4962962962962963;
                }
                return 0.8985507246376812;
              }
              if (feature[12] <= 0.4444444477558136) {
                return 0.7401869158878505;
              }
              return 0.5;
            }
            if (feature[28] <= 4.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[34] <= 2.5) {
            if (feature[10] <= 0.009999999776482582) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[13] <= 68.5) {
            if (feature[34] <= 9.5) {
              return 0.2653061224489796;
            }
            return 0.0;
          }
          if (feature[18] <= 0.00034032891562674195) {
            return 0.5;
          }
          return 1.0;
        }
        return 0.0;
      }
      if (feature[16] <= 0.5) {
        if (feature[2] <= 0.5) {
          return 1.0;
        }
        return 0.0;
      }
      if (feature[11] <= 0.7735042870044708) {
        if (feature[18] <= 0.04983416944742203) {
          if (feature[13] <= 42.0) {
            if (feature[13] <= 36.5) {
              return 0.8954248366013072;
            }
            return 0.5789473684210527;
          }
          return 1.0;
        }
        if (feature[9] <= 0.7083333432674408) {
          if (feature[32] <= 5.5) {
            return 0.625;
          }
          return 1.0;
        }
        if (feature[34] <= 11.5) {
          return 0.0;
        }
        return 0.3333333333333333;
      }
      if (feature[13] <= 35.0) {
        if (feature[11] <= 0.8257575631141663) {
          return 0.0;
        }
        if (feature[35] <= 9982.5) {
          return 0.0;
        }
        return 0.6666666666666666;
      }
      return 1.0;
    }
    // Paths here have feature[17] > 0.000026489270567253698. feature[28] is split at 15.5 here and
    // at 40.5 further down, so it is treated as a count-like integer.
    if (feature[28] <= 15.5) {
      if (feature[30] <= 47.5) {
        if (feature[29] <= 2.5) {
          if (feature[17] <= 0.00033140039886347950) {
            if (feature[15] <= 0.28522899746894836) {
              if (feature[35] <= 9998.5) {
                if (feature[34] <= 2.5) {
                  return 0.6166666666666667;
                }
                return 0.22839506172839505;
              }
              if (feature[10] <= 0.10128205269575119) {
                return 0.9298245614035088;
              }
              return 0.1;
            }
            if (feature[33] <= 4.5) {
              return 0.0;
            }
            return 1.0;
          }
          if (feature[6] <= 27.0) {
            if (feature[6] <= 10.0) {
              if (feature[18] <= 0.0000155038760567549600) {
                return 1.0;
              }
              return 0.0;
            }
            if (feature[11] <= 0.7727272808551788) {
              return 1.0;
            }
            return 0.0;
          }
          if (feature[17] <= 0.7204798161983490) {
            if (feature[33] <= 5.5) {
              return 0.24761904761904763;
            }
            return 0.109375;
          }
          if (feature[33] <= 6.5) {
            return 1.0;
          }
          return 0.0;
        }
        if (feature[14] <= 0.5) {
          if (feature[11] <= 0.21875) {
            if (feature[35] <= 9994.5) {
              if (feature[10] <= 0.22500000149011612) {
                return 0.8780487804878049;
              }
              return 0.0;
            }
            if (feature[3] <= 0.5) {
              return 0.1111111111111111;
            }
            return 1.0;
          }
          if (feature[34] <= 2.0) {
            if (feature[33] <= 14.5) {
              return 0.8888888888888888;
            }
            return 0.2;
          }
          if (feature[27] <= 1.25) {
            return 0.14285714285714285;
          }
          return 0.0;
        }
        if (feature[34] <= 1.5) {
          if (feature[15] <= 0.3553096354007721) {
            if (feature[33] <= 12.5) {
              return 0.1864406779661017;
            }
            return 0.017241379310344827;
          }
          if (feature[15] <= 0.5255492031574249) {
            return 0.875;
          }
          return 0.45454545454545453;
        }
        if (feature[18] <= 0.642766147851944) {
          if (feature[22] <= -1151.5) {
            return 0.2708333333333333;
          }
          return 0.05096418732782369;
        }
        if (feature[8] <= 0.6666666716337204) {
          return 0.1411764705882353;
        }
        return 0.8666666666666667;
      }
      if (feature[7] <= 0.5) {
        if (feature[33] <= 9.5) {
          if (feature[15] <= 0.19453172385692596) {
            if (feature[10] <= 0.7708333432674408) {
              if (feature[13] <= 92.0) {
                return 0.2127659574468085;
              }
              return 1.0;
            }
            return 1.0;
          }
          if (feature[18] <= 0.5044384896755219) {
            if (feature[17] <= 0.6126677542924881) {
              return 1.0;
            }
            return 0.0;
          }
          return 0.3333333333333333;
        }
        if (feature[9] <= 0.7100840508937836) {
          if (feature[15] <= 0.02738924860022962) {
            if (feature[18] <= 0.0008400366932619363) {
              return 0.04234972677595628;
            }
            return 0.3384615384615385;
          }
          return 1.0;
        }
        if (feature[15] <= 0.00036757360794581473) {
          return 0.0;
        }
        if (feature[19] <= 0.5) {
          return 1.0;
        }
        return 0.0;
      }
      if (feature[26] <= 0.875) {
        if (feature[17] <= 0.00020634908287320286) {
          if (feature[26] <= 0.1666666716337204) {
            return 0.0;
          }
          if (feature[33] <= 16.5) {
            return 0.9315068493150684;
          }
          return 0.2857142857142857;
        }
        if (feature[33] <= 14.5) {
          if (feature[30] <= 145.0) {
            return 0.19444444444444445;
          }
          return 0.6082474226804123;
        }
        if (feature[17] <= 0.11164787784218788) {
          return 0.1016949152542373;
        }
        return 0.85;
      }
      if (feature[30] <= 275.0) {
        if (feature[35] <= 9951.5) {
          if (feature[30] <= 240.0) {
            return 0.9574468085106383;
          }
          return 0.0;
        }
        if (feature[17] <= 0.00006233672684174962) {
          return 1.0;
        }
        return 0.5175438596491229;
      }
      if (feature[14] <= 0.5) {
        if (feature[22] <= -1078.0) {
          return 1.0;
        }
        return 0.0;
      }
      return 1.0;
    }
    // Reached when feature[28] > 15.5, so only its largest values arrive here. The final split on
    // line 7435 at 40.5 sends 41 and above to 1.0 and 16 to 40 to 0.0 when feature[33] > 32.5.
    if (feature[33] <= 32.5) {
      if (feature[14] <= 3.5) {
        if (feature[15] <= 0.0001880712152342312) {
          return 0.0;
        }
        if (feature[33] <= 18.5) {
          return 1.0;
        }
        if (feature[30] <= 7.5) {
          if (feature[14] <= 1.5) {
            return 1.0;
          }
          return 0.23076923076923078;
        }
        if (feature[13] <= 107.5) {
          return 0.9777777777777777;
        }
        return 0.0;
      }
      if (feature[13] <= 54.5) {
        return 0.0;
      }
      return 1.0;
    }
    if (feature[28] <= 40.5) {
      return 0.0;
    }
    return 1.0;
  }
}
