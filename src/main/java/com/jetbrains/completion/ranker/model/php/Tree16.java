package com.jetbrains.completion.ranker.model.php;

/**
 * Holds one decision tree of the PHP completion ranking model, written out as nested comparisons.
 * It keeps no state, so the same feature array always gives the same score and calls never affect
 * each other.
 */
public class Tree16 {

 // Evaluates one decision tree of the ranking model over the feature vector.
 public static double calcTree(double[] f) {
 // The caller must pass a non-null array. A null array throws a NullPointerException here, at the
 // first read of f[26].
 if (f[26] <= 0.7638888955116272) {
  // Below this test f[6] is at most 99.5. The matching else handles f[6] above 99.5 with a subtree
  // that splits first on f[18].
  if (f[6] <= 99.5) {
   // Below this test f[26] is at most 0.3273809552192688. The else branch covers the window
   // (0.3273809552192688, 0.7638888955116272].
   if (f[26] <= 0.3273809552192688) {
    if (f[21] <= -1152.5) {
     // A 0.5 threshold falls midway between 0 and 1. A value of 0 takes this branch and a value of
     // 1 takes the else branch; the same holds for every other 0.5 test in the tree.
     if (f[0] <= 0.5) {
      if (f[6] <= 0.5) {
       if (f[28] <= 1.5) {
        if (f[39] <= 0.5) {
         if (f[18] <= 8.370792556888773e-07) {
          if (f[8] <= 0.9285714328289032) {
           if (f[13] <= 127.0) {
            if (f[17] <= 0.00019651673210319132) {
             return 0.11290322580645161;
            } else {
             // The int literals 0 and 1 in leaves are widened to the double values 0.0 and 1.0 by
             // the method's return type.
             return 1;
            }
           } else {
            return 1;
           }
          } else {
           if (f[11] <= 0.1964285746216774) {
            if (f[10] <= 0.3611111119389534) {
             return 1;
            } else {
             return 0.2;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[35] <= 9998.5) {
           // Together with the test above, the else branch of this line covers only 9992.5 < f[35]
           // <= 9998.5.
           if (f[35] <= 9992.5) {
            if (f[13] <= 20.5) {
             return 1;
            } else {
             return 0.016666666666666666;
            }
           } else {
            // Here f[6] is already at most 0.5 (tested above), so this splits that range at -4.0.
            // For example, f[6] = -4.0 returns 1 and f[6] = -3.5 returns 0.
            if (f[6] <= -4.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[6] <= -15.5) {
          return 1;
         } else {
          return 0;
         }
        }
       } else {
        if (f[6] <= -4.5) {
         // With the f[6] <= -4.5 test above, only f[6] in (-123.5, -4.5] returns 1. Values at or
         // below -123.5 return 0, and so do values above -4.5 (the else at the outer test).
         if (f[6] <= -123.5) {
          return 0;
         } else {
          return 1;
         }
        } else {
         return 0;
        }
       }
      } else {
       if (f[14] <= 2.5) {
        if (f[31] <= 2.5) {
         if (f[8] <= 0.125) {
          if (f[38] <= 0.5) {
           if (f[13] <= 20.5) {
            if (f[18] <= 1.1157600965816528e-05) {
             return 0.3181818181818182;
            } else {
             return 0.9090909090909091;
            }
           } else {
            if (f[31] <= 1.0) {
             return 0.9325842696629213;
            } else {
             return 0.75;
            }
           }
          } else {
           if (f[13] <= 21.5) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          if (f[15] <= 0.04899374209344387) {
           if (f[10] <= 0.5357142984867096) {
            if (f[30] <= 545.0) {
             return 0.7704918032786885;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0;
            } else {
             return 0.3333333333333333;
            }
           }
          } else {
           if (f[6] <= 20.0) {
            if (f[33] <= 6.5) {
             return 0.75;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[6] <= 10.5) {
          if (f[17] <= 0.022894710302352905) {
           if (f[10] <= 0.8317669332027435) {
            if (f[15] <= 0.029840079718269408) {
             return 0.9515324305060584;
            } else {
             return 0;
            }
           } else {
            if (f[10] <= 0.8928571343421936) {
             return 0;
            } else {
             return 0.8333333333333334;
            }
           }
          } else {
           if (f[10] <= 0.0416666679084301) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[24] <= 0.5) {
           return 0;
          } else {
           if (f[11] <= 0.015625) {
            if (f[18] <= 0.0005755085148848593) {
             return 0.7757009345794392;
            } else {
             return 0;
            }
           } else {
            if (f[13] <= 14.5) {
             return 0.25;
            } else {
             return 0.9148936170212766;
            }
           }
          }
         }
        }
       } else {
        if (f[6] <= 17.5) {
         if (f[10] <= 0.1443452388048172) {
          if (f[30] <= 215.0) {
           if (f[13] <= 108.5) {
            if (f[18] <= 0.00023374694137601182) {
             return 0.8461538461538461;
            } else {
             return 0.6086956521739131;
            }
           } else {
            return 0.2857142857142857;
           }
          } else {
           if (f[12] <= 0.07750000059604645) {
            if (f[18] <= 0.00010542446398176253) {
             return 1;
            } else {
             return 0.8;
            }
           } else {
            if (f[11] <= 0.5549450814723969) {
             return 0.6666666666666666;
            } else {
             return 0.9069767441860465;
            }
           }
          }
         } else {
          if (f[13] <= 81.0) {
           if (f[30] <= 255.0) {
            if (f[33] <= 24.0) {
             return 0.82;
            } else {
             return 0;
            }
           } else {
            if (f[9] <= 0.9545454680919647) {
             return 0.4318181818181818;
            } else {
             return 0.7078651685393258;
            }
           }
          } else {
           if (f[10] <= 0.23030303418636322) {
            if (f[8] <= 0.25) {
             return 0.5;
            } else {
             return 1;
            }
           } else {
            if (f[21] <= -1202.5) {
             return 1;
            } else {
             return 0.047619047619047616;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.00046012278471607715) {
          if (f[35] <= 9933.0) {
           if (f[11] <= 0.8333333432674408) {
            if (f[12] <= 0.19722222536802292) {
             return 0.5882352941176471;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[10] <= 0.31041666865348816) {
            if (f[9] <= 0.7916666567325592) {
             return 0.9058823529411765;
            } else {
             return 0.625;
            }
           } else {
            if (f[30] <= 230.0) {
             return 0.125;
            } else {
             return 0.7333333333333333;
            }
           }
          }
         } else {
          if (f[21] <= -1202.5) {
           if (f[33] <= 18.5) {
            return 0.5;
           } else {
            return 1;
           }
          } else {
           if (f[30] <= 520.0) {
            if (f[35] <= 9993.5) {
             return 0.07407407407407407;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         }
        }
       }
      }
     } else {
      if (f[30] <= 235.0) {
       if (f[6] <= -1.5) {
        return 0;
       } else {
        if (f[6] <= 19.5) {
         if (f[10] <= 0.10952381044626236) {
          if (f[18] <= 4.36974482909136e-06) {
           if (f[21] <= -1222.0) {
            return 0;
           } else {
            if (f[24] <= 1.5) {
             return 0.5;
            } else {
             return 0.9583333333333334;
            }
           }
          } else {
           if (f[30] <= 185.0) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[6] <= -0.5) {
           return 1;
          } else {
           if (f[15] <= 4.875816739513539e-05) {
            if (f[8] <= 0.5833333432674408) {
             return 0.18181818181818182;
            } else {
             return 0;
            }
           } else {
            if (f[17] <= 0.00036076926335226744) {
             return 0.9;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[39] <= 0.5) {
          return 0;
         } else {
          return 0.4;
         }
        }
       }
      } else {
       if (f[13] <= 108.0) {
        if (f[6] <= 71.5) {
         if (f[11] <= 0.9722222089767456) {
          if (f[33] <= 6.5) {
           if (f[18] <= 4.188866910226352e-06) {
            if (f[13] <= 38.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          } else {
           if (f[30] <= 435.0) {
            return 0;
           } else {
            if (f[30] <= 445.0) {
             return 0.6666666666666666;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[35] <= 9996.5) {
           if (f[24] <= 2.5) {
            if (f[34] <= 1.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        } else {
         return 1;
        }
       } else {
        return 1;
       }
      }
     }
    } else {
     // This is the f[21] > -1152.5 side of the split above, so thresholds on f[21] further down
     // this branch all lie above -1152.5.
     if (f[0] <= 0.5) {
      if (f[35] <= 9995.5) {
       if (f[6] <= -1.5) {
        if (f[2] <= 0.5) {
         if (f[22] <= -1196.5) {
          if (f[33] <= 22.0) {
           if (f[30] <= 245.0) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 0;
          }
         } else {
          if (f[13] <= 9.5) {
           if (f[33] <= 8.5) {
            if (f[6] <= -7.5) {
             return 0.03182086034177961;
            } else {
             return 0.13903985507246377;
            }
           } else {
            if (f[6] <= -6.5) {
             return 0.008200168208578638;
            } else {
             return 0.06281156530408774;
            }
           }
          } else {
           if (f[15] <= 0.34815533459186554) {
            if (f[1] <= 0.5) {
             return 0.009729614141798137;
            } else {
             return 0.055830706888788835;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.46551724137931033;
            } else {
             return 0.058823529411764705;
            }
           }
          }
         }
        } else {
         if (f[21] <= -1000.5) {
          if (f[17] <= 4.58316162621486e-06) {
           return 0;
          } else {
           if (f[30] <= 410.0) {
            if (f[11] <= 0.6413043439388275) {
             return 0.9459459459459459;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[26] <= 0.1547619104385376) {
           if (f[10] <= 0.10488922894001007) {
            if (f[1] <= 0.5) {
             return 0.0546448087431694;
            } else {
             return 0.1706827309236948;
            }
           } else {
            if (f[24] <= 0.5) {
             return 0.3489583333333333;
            } else {
             return 0.011904761904761904;
            }
           }
          } else {
           if (f[18] <= 1.4069446478970349e-06) {
            if (f[35] <= 4547.0) {
             return 0.5458937198067633;
            } else {
             return 0.3026315789473684;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.07246376811594203;
            } else {
             return 0.5625;
            }
           }
          }
         }
        }
       } else {
        if (f[33] <= 5.5) {
         if (f[6] <= 5.5) {
          if (f[22] <= -1102.0) {
           if (f[34] <= 2.5) {
            if (f[12] <= 0.15000000596046448) {
             return 0.47540983606557374;
            } else {
             return 1;
            }
           } else {
            if (f[33] <= 4.5) {
             return 0.926829268292683;
            } else {
             return 0.75;
            }
           }
          } else {
           if (f[6] <= 0.5) {
            if (f[33] <= 1.5) {
             return 0.2968197879858657;
            } else {
             return 0.08309726156751653;
            }
           } else {
            if (f[6] <= 1.5) {
             return 0.5160034602076125;
            } else {
             return 0.2681997949318881;
            }
           }
          }
         } else {
          if (f[8] <= 0.75) {
           if (f[15] <= 0.35879985988140106) {
            if (f[6] <= 15.5) {
             return 0.12041916901581076;
            } else {
             return 0.05479217352568276;
            }
           } else {
            if (f[17] <= 0.0003975959261879325) {
             return 0;
            } else {
             return 0.6421052631578947;
            }
           }
          } else {
           if (f[17] <= 4.869744952884503e-05) {
            if (f[33] <= 1.5) {
             return 0.2835249042145594;
            } else {
             return 0.16066666666666668;
            }
           } else {
            if (f[30] <= 105.0) {
             return 0.2196969696969697;
            } else {
             return 0.38845553822152884;
            }
           }
          }
         }
        } else {
         if (f[9] <= 0.3169856369495392) {
          if (f[22] <= -1150.5) {
           if (f[38] <= 0.5) {
            if (f[24] <= 2.5) {
             return 0.2375366568914956;
            } else {
             return 0.3975069252077562;
            }
           } else {
            if (f[35] <= 9987.0) {
             return 0.0689928628072958;
            } else {
             return 0.4482758620689655;
            }
           }
          } else {
           if (f[38] <= 0.5) {
            if (f[6] <= 3.5) {
             return 0.26932568531981593;
            } else {
             return 0.0584652264041577;
            }
           } else {
            if (f[35] <= 9993.5) {
             return 0.011336090118351632;
            } else {
             return 0.15151515151515152;
            }
           }
          }
         } else {
          if (f[6] <= 0.5) {
           if (f[14] <= 8.5) {
            if (f[10] <= 0.5161458253860474) {
             return 0.04831932773109244;
            } else {
             return 0.011272141706924315;
            }
           } else {
            if (f[18] <= 2.2328728277898335e-05) {
             return 0.1;
            } else {
             return 0.8571428571428571;
            }
           }
          } else {
           if (f[6] <= 3.5) {
            if (f[31] <= 2.5) {
             return 0.184981684981685;
            } else {
             return 0.3247011952191235;
            }
           } else {
            if (f[10] <= 0.984375) {
             return 0.12630833398913985;
            } else {
             return 0.335676625659051;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[6] <= 0.5) {
        if (f[28] <= 0.5) {
         if (f[18] <= 0.5196530222892761) {
          if (f[13] <= 10.5) {
           if (f[6] <= -16.5) {
            if (f[11] <= 0.9444444477558136) {
             return 0.06369426751592357;
            } else {
             return 0.3333333333333333;
            }
           } else {
            if (f[15] <= 0.00016567024431424215) {
             return 0.2007168458781362;
            } else {
             return 0.40540540540540543;
            }
           }
          } else {
           if (f[31] <= 2.5) {
            if (f[35] <= 9999.5) {
             return 0.0896;
            } else {
             return 0.24696356275303644;
            }
           } else {
            if (f[12] <= 0.5562500059604645) {
             return 0.04393468118195956;
            } else {
             return 0.2777777777777778;
            }
           }
          }
         } else {
          if (f[18] <= 0.6972478330135345) {
           return 0.6666666666666666;
          } else {
           return 1;
          }
         }
        } else {
         if (f[11] <= 0.04583333432674408) {
          return 1;
         } else {
          if (f[11] <= 0.44838057458400726) {
           if (f[10] <= 0.22750000655651093) {
            if (f[30] <= 445.0) {
             return 0;
            } else {
             return 0.125;
            }
           } else {
            if (f[10] <= 0.30416667461395264) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[9] <= 0.08040935732424259) {
            return 0;
           } else {
            if (f[30] <= 210.0) {
             return 0.5;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[6] <= 2.5) {
         if (f[9] <= 0.7207792401313782) {
          if (f[38] <= 0.5) {
           if (f[32] <= 1.5) {
            if (f[6] <= 1.5) {
             return 0.5588723051409619;
            } else {
             return 0.4251930501930502;
            }
           } else {
            if (f[15] <= 0.00022183805413078517) {
             return 0.9176470588235294;
            } else {
             return 0.5714285714285714;
            }
           }
          } else {
           if (f[34] <= 2.0) {
            return 0;
           } else {
            if (f[30] <= 195.0) {
             return 0.6;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[33] <= 8.5) {
           if (f[30] <= 285.0) {
            if (f[13] <= 63.5) {
             return 0.3879310344827586;
            } else {
             return 0.5982142857142857;
            }
           } else {
            if (f[8] <= 0.5) {
             return 0.75;
            } else {
             return 0.22012578616352202;
            }
           }
          } else {
           if (f[15] <= 0.00045854928612243384) {
            if (f[30] <= 315.0) {
             return 0.22875816993464052;
            } else {
             return 0.10909090909090909;
            }
           } else {
            if (f[29] <= 1.5) {
             return 1;
            } else {
             return 0.5714285714285714;
            }
           }
          }
         }
        } else {
         if (f[22] <= -1096.5) {
          if (f[6] <= 33.5) {
           if (f[11] <= 0.060661764815449715) {
            if (f[23] <= 2.5) {
             return 0.7433628318584071;
            } else {
             return 0;
            }
           } else {
            if (f[6] <= 4.5) {
             return 0.6951219512195121;
            } else {
             return 0.3390804597701149;
            }
           }
          } else {
           if (f[9] <= 0.0669642873108387) {
            if (f[9] <= 0.035098522901535034) {
             return 0.5897435897435898;
            } else {
             return 0;
            }
           } else {
            if (f[33] <= 29.5) {
             return 0.9368421052631579;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[35] <= 9998.5) {
           if (f[12] <= 0.20550528168678284) {
            if (f[28] <= 5.5) {
             return 0.1507817519811523;
            } else {
             return 0.8947368421052632;
            }
           } else {
            if (f[17] <= 0.005651341052725911) {
             return 0.23473808586057504;
            } else {
             return 0.6;
            }
           }
          } else {
           if (f[15] <= 0.0008519788680132478) {
            if (f[6] <= 8.5) {
             return 0.2837567359507313;
            } else {
             return 0.2432543487193535;
            }
           } else {
            if (f[10] <= 0.37268517911434174) {
             return 0.372972972972973;
            } else {
             return 0.7872340425531915;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[35] <= 9973.5) {
       if (f[32] <= 1.5) {
        if (f[21] <= -1050.5) {
         if (f[25] <= 0.1458333358168602) {
          return 0;
         } else {
          if (f[16] <= 0.5) {
           if (f[6] <= -67.0) {
            return 0.5;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[32] <= -1116.5) {
          // Three nested tests on f[32] carve out narrow bands. Values at or below -1144.5 return
          // 0, and the band (-1144.5, -1143.5] depends on f[13]. The band (-1143.5, -1116.5]
          // returns 1.
          if (f[32] <= -1143.5) {
           if (f[32] <= -1144.5) {
            return 0;
           } else {
            if (f[13] <= 25.5) {
             return 0.5;
            } else {
             return 0;
            }
           }
          } else {
           return 1;
          }
         } else {
          if (f[2] <= 0.5) {
           if (f[34] <= 1.5) {
            if (f[26] <= 0.1180555559694767) {
             return 0.001132411227048451;
            } else {
             return 0.009523809523809525;
            }
           } else {
            if (f[35] <= 9666.5) {
             return 0;
            } else {
             return 0.0002197560707614548;
            }
           }
          } else {
           if (f[18] <= 0.08824989944696426) {
            if (f[9] <= 0.5092592537403107) {
             return 0.0029940119760479044;
            } else {
             return 0.06060606060606061;
            }
           } else {
            if (f[12] <= 0.2976190522313118) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[1] <= 0.5) {
         if (f[22] <= -1100.5) {
          if (f[34] <= 7.5) {
           if (f[8] <= 0.1666666716337204) {
            if (f[39] <= 0.5) {
             return 0;
            } else {
             return 0.5;
            }
           } else {
            if (f[8] <= 0.5476190596818924) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[33] <= 5.5) {
           if (f[32] <= 4.5) {
            if (f[13] <= 1.5) {
             return 0.0975609756097561;
            } else {
             return 0.013679745493107106;
            }
           } else {
            return 0.6;
           }
          } else {
           if (f[25] <= 0.2361111119389534) {
            if (f[21] <= -1000.5) {
             return 0.025423728813559324;
            } else {
             return 0.0029498174205749763;
            }
           } else {
            if (f[18] <= 0.029585753567516804) {
             return 0.011301208601475436;
            } else {
             return 0.06293706293706294;
            }
           }
          }
         }
        } else {
         if (f[34] <= 16.5) {
          if (f[22] <= -1126.0) {
           return 1;
          } else {
           if (f[15] <= 0.04868060722947121) {
            if (f[21] <= -1096.0) {
             return 0.23076923076923078;
            } else {
             return 0.011940997424490752;
            }
           } else {
            if (f[9] <= 0.6000000238418579) {
             return 0.03271028037383177;
            } else {
             return 0.5714285714285714;
            }
           }
          }
         } else {
          if (f[15] <= 6.570086497958982e-06) {
           return 1;
          } else {
           if (f[15] <= 0.025004928378621116) {
            if (f[12] <= 0.17979798465967178) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         }
        }
       }
      } else {
       if (f[32] <= 1.5) {
        if (f[15] <= 0.11269553378224373) {
         if (f[24] <= 1.5) {
          if (f[15] <= 0.07723960280418396) {
           return 0;
          } else {
           if (f[11] <= 0.5357142984867096) {
            return 0;
           } else {
            if (f[18] <= 3.382721115485765e-05) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[30] <= 395.0) {
           if (f[10] <= 0.08055555820465088) {
            return 0;
           } else {
            if (f[10] <= 0.08514492958784103) {
             return 0.25;
            } else {
             return 0.0034482758620689655;
            }
           }
          } else {
           if (f[25] <= 0.2083333358168602) {
            if (f[9] <= 0.1339285746216774) {
             return 0;
            } else {
             return 0.041666666666666664;
            }
           } else {
            if (f[13] <= 17.0) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[27] <= 0.4166666716337204) {
          if (f[2] <= 0.5) {
           return 0;
          } else {
           if (f[12] <= 0.3044871836900711) {
            return 0;
           } else {
            return 0.5;
           }
          }
         } else {
          if (f[12] <= 0.3049516826868057) {
           if (f[17] <= 0.0004352325777290389) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        }
       } else {
        if (f[22] <= -1126.0) {
         return 1;
        } else {
         if (f[15] <= 0.01731778495013714) {
          if (f[6] <= 0.5) {
           if (f[13] <= 11.5) {
            if (f[14] <= 3.0) {
             return 0.02446043165467626;
            } else {
             return 0.36363636363636365;
            }
           } else {
            if (f[15] <= 0.006755094043910503) {
             return 0.00035124692658939234;
            } else {
             return 0.04;
            }
           }
          } else {
           if (f[21] <= -1.5) {
            if (f[30] <= 860.0) {
             return 0.0931174089068826;
            } else {
             return 1;
            }
           } else {
            if (f[34] <= 2.5) {
             return 0.015165672392726228;
            } else {
             return 0.031106243154435925;
            }
           }
          }
         } else {
          if (f[25] <= 0.07500000298023224) {
           if (f[18] <= 0.732754111289978) {
            if (f[13] <= 136.0) {
             return 0.022170361726954493;
            } else {
             return 0.25;
            }
           } else {
            return 1;
           }
          } else {
           if (f[30] <= 475.0) {
            if (f[15] <= 0.07534370198845863) {
             return 0.028409090909090908;
            } else {
             return 0.18181818181818182;
            }
           } else {
            if (f[19] <= 0.5) {
             return 0;
            } else {
             return 0.6666666666666666;
            }
           }
          }
         }
        }
       }
      }
     }
    }
   } else {
    // This branch is reached only with f[26] in (0.3273809552192688, 0.7638888955116272] and f[6]
    // at most 99.5.
    if (f[35] <= 9995.5) {
     if (f[21] <= -1000.5) {
      // Inside f[21] <= -1000.5, this separates values at or below -1202.5 from the band (-1202.5,
      // -1000.5]. That band is split again at -1151.5.
      if (f[21] <= -1202.5) {
       if (f[13] <= 11.0) {
        return 0;
       } else {
        if (f[33] <= 18.5) {
         if (f[18] <= 0.003400557325221598) {
          if (f[6] <= 0.5) {
           return 0;
          } else {
           if (f[12] <= 0.3976648449897766) {
            if (f[14] <= 5.5) {
             return 0.9901960784313726;
            } else {
             return 0.8;
            }
           } else {
            if (f[11] <= 0.9375) {
             return 1;
            } else {
             return 0.2;
            }
           }
          }
         } else {
          if (f[12] <= 0.10000000149011612) {
           return 1;
          } else {
           if (f[18] <= 0.025593562051653862) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[15] <= 6.131513873697259e-05) {
          if (f[12] <= 0.1250000037252903) {
           return 1;
          } else {
           if (f[30] <= 355.0) {
            if (f[12] <= 0.2052631601691246) {
             return 0.1;
            } else {
             return 1;
            }
           } else {
            if (f[6] <= 6.5) {
             return 0.3333333333333333;
            } else {
             return 1;
            }
           }
          }
         } else {
          return 1;
         }
        }
       }
      } else {
       if (f[21] <= -1151.5) {
        if (f[6] <= 0.5) {
         if (f[9] <= 0.9444444477558136) {
          if (f[28] <= 2.5) {
           if (f[17] <= 3.747033224499319e-05) {
            return 0;
           } else {
            if (f[30] <= 290.0) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           return 1;
          }
         } else {
          if (f[14] <= 2.5) {
           return 0;
          } else {
           if (f[23] <= 3.5) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[15] <= 0.0002812989696394652) {
          if (f[24] <= 7.5) {
           if (f[21] <= -1154.5) {
            if (f[29] <= 1.0) {
             return 0.9298245614035088;
            } else {
             return 0.55;
            }
           } else {
            if (f[25] <= 0.75) {
             return 0.28798185941043086;
            } else {
             return 1;
            }
           }
          } else {
           if (f[6] <= 23.5) {
            return 1;
           } else {
            if (f[27] <= 2.0) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[33] <= 15.5) {
           if (f[11] <= 0.5916666686534882) {
            if (f[14] <= 3.5) {
             return 1;
            } else {
             return 0.8571428571428571;
            }
           } else {
            if (f[30] <= 265.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[12] <= 0.10743464156985283) {
            if (f[35] <= 7312.0) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[10] <= 0.22610294818878174) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[6] <= 52.5) {
         if (f[6] <= -119.5) {
          if (f[12] <= 0.08565955236554146) {
           if (f[30] <= 280.0) {
            if (f[39] <= 0.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          } else {
           if (f[32] <= 6.0) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          if (f[31] <= 2.5) {
           if (f[15] <= 4.975309639121406e-05) {
            if (f[10] <= 0.15307486802339554) {
             return 0.45454545454545453;
            } else {
             return 1;
            }
           } else {
            if (f[14] <= 3.5) {
             return 0.9545454545454546;
            } else {
             return 0;
            }
           }
          } else {
           if (f[33] <= 26.5) {
            if (f[22] <= -1146.0) {
             return 0.7754237288135594;
            } else {
             return 0.3;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[10] <= 0.3055555671453476) {
          if (f[6] <= 84.5) {
           if (f[13] <= 45.0) {
            if (f[32] <= 1.5) {
             return 0.25;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         } else {
          if (f[10] <= 0.6941176652908325) {
           return 1;
          } else {
           return 0;
          }
         }
        }
       }
      }
     } else {
      if (f[28] <= 0.5) {
       if (f[6] <= 0.5) {
        if (f[13] <= 15.5) {
         if (f[6] <= -7.5) {
          // With the f[6] <= -7.5 test above, this branch covers f[6] at or below -33.5. The else
          // covers (-33.5, -7.5].
          if (f[6] <= -33.5) {
           if (f[32] <= 4.5) {
            if (f[23] <= 1.75) {
             return 0.006349206349206349;
            } else {
             return 0.06461538461538462;
            }
           } else {
            if (f[12] <= 0.3020833283662796) {
             return 0.10344827586206896;
            } else {
             return 0.875;
            }
           }
          } else {
           if (f[11] <= 0.563492089509964) {
            if (f[33] <= 3.0) {
             return 1;
            } else {
             return 0.10411311053984576;
            }
           } else {
            if (f[12] <= 0.6111111044883728) {
             return 0.21348314606741572;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[25] <= 0.45000000298023224) {
           if (f[17] <= 5.292217247188091e-05) {
            if (f[34] <= 1.5) {
             return 0.4166666666666667;
            } else {
             return 0.09202453987730061;
            }
           } else {
            if (f[30] <= 210.0) {
             return 0.3;
            } else {
             return 1;
            }
           }
          } else {
           if (f[14] <= 0.5) {
            if (f[23] <= 4.5) {
             return 0.10084033613445378;
            } else {
             return 1;
            }
           } else {
            if (f[33] <= 6.5) {
             return 0.59375;
            } else {
             return 0.37625178826895567;
            }
           }
          }
         }
        } else {
         if (f[4] <= 0.5) {
          if (f[32] <= -41.0) {
           if (f[25] <= 0.4166666716337204) {
            return 0;
           } else {
            if (f[25] <= 0.5833333432674408) {
             return 1;
            } else {
             return 0.5;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[6] <= -1.5) {
           if (f[24] <= 16.0) {
            if (f[14] <= 12.0) {
             return 0.028828413284132843;
            } else {
             return 0.3333333333333333;
            }
           } else {
            return 1;
           }
          } else {
           if (f[10] <= 0.5263888835906982) {
            if (f[12] <= 0.2204861119389534) {
             return 0.20217391304347826;
            } else {
             return 0.04;
            }
           } else {
            if (f[30] <= 460.0) {
             return 0.03208556149732621;
            } else {
             return 0.2608695652173913;
            }
           }
          }
         }
        }
       } else {
        if (f[14] <= 3.5) {
         if (f[6] <= 4.5) {
          if (f[23] <= 4.25) {
           if (f[10] <= 0.5590277910232544) {
            if (f[6] <= 2.5) {
             return 0.7434613244296049;
            } else {
             return 0.5489806066633516;
            }
           } else {
            if (f[33] <= 14.5) {
             return 0.4117647058823529;
            } else {
             return 0.95;
            }
           }
          } else {
           if (f[25] <= 0.7083333432674408) {
            if (f[11] <= 0.6547619104385376) {
             return 0.4329896907216495;
            } else {
             return 0.08333333333333333;
            }
           } else {
            if (f[6] <= 3.5) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[26] <= 0.4416666626930237) {
           if (f[6] <= 17.5) {
            if (f[11] <= 0.6132478713989258) {
             return 0.27341227125941875;
            } else {
             return 0.4581497797356828;
            }
           } else {
            if (f[13] <= 34.5) {
             return 0.1708378672470076;
            } else {
             return 0.06569343065693431;
            }
           }
          } else {
           if (f[23] <= 1.75) {
            if (f[6] <= 11.5) {
             return 0.4112949229891614;
            } else {
             return 0.2255772646536412;
            }
           } else {
            if (f[6] <= 15.5) {
             return 0.4559051057246003;
            } else {
             return 0.29851510496671785;
            }
           }
          }
         }
        } else {
         if (f[8] <= 0.7750000059604645) {
          if (f[14] <= 6.5) {
           if (f[26] <= 0.4375) {
            if (f[1] <= 0.5) {
             return 0.22981366459627328;
            } else {
             return 0.6060606060606061;
            }
           } else {
            if (f[12] <= 0.377976194024086) {
             return 0.3437074499124684;
            } else {
             return 0.1607843137254902;
            }
           }
          } else {
           if (f[33] <= 10.5) {
            if (f[9] <= 0.8194444477558136) {
             return 0.2677725118483412;
            } else {
             return 1;
            }
           } else {
            if (f[6] <= 2.5) {
             return 0.36538461538461536;
            } else {
             return 0.12998266897746968;
            }
           }
          }
         } else {
          if (f[33] <= 6.5) {
           if (f[6] <= 27.5) {
            if (f[6] <= 2.5) {
             return 0.8333333333333334;
            } else {
             return 1;
            }
           } else {
            return 0.5;
           }
          } else {
           if (f[6] <= 19.5) {
            if (f[18] <= 0.0002135743634426035) {
             return 0.594059405940594;
            } else {
             return 0;
            }
           } else {
            if (f[30] <= 390.0) {
             return 0.20491803278688525;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[35] <= 9858.5) {
        if (f[1] <= 0.5) {
         if (f[19] <= 0.5) {
          if (f[15] <= 0.12811683118343353) {
           if (f[31] <= 2.5) {
            if (f[15] <= 4.950005063619756e-07) {
             return 0.45217391304347826;
            } else {
             return 0.0531902206320811;
            }
           } else {
            if (f[18] <= 0.09041918441653252) {
             return 0.12137343625232899;
            } else {
             return 0.5510204081632653;
            }
           }
          } else {
           if (f[15] <= 0.4857853651046753) {
            if (f[22] <= -1146.0) {
             return 0.5317460317460317;
            } else {
             return 0.225531914893617;
            }
           } else {
            if (f[6] <= 6.0) {
             return 0.8;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[31] <= 1.0) {
           if (f[6] <= -61.5) {
            if (f[8] <= 0.5857143104076385) {
             return 0.09539842873176206;
            } else {
             return 0.7307692307692307;
            }
           } else {
            if (f[11] <= 0.9761904776096344) {
             return 0.3986776859504132;
            } else {
             return 0.15425531914893617;
            }
           }
          } else {
           if (f[28] <= 1.5) {
            if (f[6] <= 0.5) {
             return 0.009828009828009828;
            } else {
             return 0.08905109489051095;
            }
           } else {
            if (f[6] <= 0.5) {
             return 0.06440677966101695;
            } else {
             return 0.2518032786885246;
            }
           }
          }
         }
        } else {
         if (f[36] <= 0.5) {
          if (f[19] <= 0.5) {
           if (f[6] <= -13.5) {
            if (f[33] <= 20.0) {
             return 0.06435643564356436;
            } else {
             return 0.5;
            }
           } else {
            if (f[6] <= 13.5) {
             return 0.4447852760736196;
            } else {
             return 0.23859649122807017;
            }
           }
          } else {
           if (f[11] <= 0.8348214328289032) {
            if (f[15] <= 0.00014322327479021624) {
             return 0.7357142857142858;
            } else {
             return 0.42676767676767674;
            }
           } else {
            if (f[15] <= 0.3132324144244194) {
             return 0.1419753086419753;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[11] <= 0.03333333507180214) {
           return 1;
          } else {
           if (f[18] <= 0.0009369975014124066) {
            if (f[34] <= 9.5) {
             return 0;
            } else {
             return 0.025157232704402517;
            }
           } else {
            if (f[30] <= 170.0) {
             return 0.8571428571428571;
            } else {
             return 0;
            }
           }
          }
         }
        }
       } else {
        if (f[18] <= 0.011488099582493305) {
         if (f[35] <= 9968.5) {
          // The else of the earlier f[35] <= 9858.5 test puts f[35] above 9858.5 here. This branch
          // therefore covers only (9858.5, 9860.5], where the leaf depends on f[30] alone.
          if (f[35] <= 9860.5) {
           if (f[30] <= 155.0) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[15] <= 0.2951565384864807) {
            if (f[1] <= 0.5) {
             return 0.15096025011165698;
            } else {
             return 0.2870967741935484;
            }
           } else {
            if (f[17] <= 0.00021137380099389702) {
             return 0.05263157894736842;
            } else {
             return 0.8387096774193549;
            }
           }
          }
         } else {
          if (f[24] <= 5.5) {
           if (f[17] <= 2.0625601791834924e-05) {
            if (f[39] <= 0.5) {
             return 0.1921259842519685;
            } else {
             return 0.64;
            }
           } else {
            if (f[29] <= 2.5) {
             return 0.39244491080797483;
            } else {
             return 0.28175092478421704;
            }
           }
          } else {
           if (f[22] <= -1101.5) {
            if (f[30] <= 225.0) {
             return 0.5128205128205128;
            } else {
             return 0.14414414414414414;
            }
           } else {
            if (f[13] <= 9.5) {
             return 0.36363636363636365;
            } else {
             return 0.06521739130434782;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.11234986782073975) {
          if (f[18] <= 0.0936218611896038) {
           if (f[11] <= 0.511904776096344) {
            if (f[11] <= 0.3162499964237213) {
             return 0.511400651465798;
            } else {
             return 0.18803418803418803;
            }
           } else {
            if (f[14] <= 1.5) {
             return 0.21951219512195122;
            } else {
             return 0.8260869565217391;
            }
           }
          } else {
           if (f[10] <= 0.1458333358168602) {
            if (f[31] <= 1.5) {
             return 0.5384615384615384;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[13] <= 28.5) {
           if (f[23] <= 4.5) {
            if (f[17] <= 0.0007386496872641146) {
             return 0.48148148148148145;
            } else {
             return 0.7818181818181819;
            }
           } else {
            if (f[31] <= 1.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[17] <= 0.22559282183647156) {
            if (f[12] <= 0.7236111164093018) {
             return 0.8543689320388349;
            } else {
             return 0;
            }
           } else {
            if (f[12] <= 0.22777778655290604) {
             return 0.05263157894736842;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      }
     }
    } else {
     // Reached only with f[35] above 9995.5 (the else of the f[35] <= 9995.5 test), inside the
     // f[26] window noted at that test.
     if (f[36] <= 0.5) {
      if (f[6] <= 0.5) {
       if (f[28] <= 3.5) {
        if (f[13] <= 14.5) {
         if (f[29] <= 1.0) {
          if (f[35] <= 9999.5) {
           if (f[6] <= -11.0) {
            if (f[33] <= 15.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[34] <= 1.5) {
             return 0;
            } else {
             return 0.6585365853658537;
            }
           }
          } else {
           if (f[12] <= 0.04194078966975212) {
            if (f[18] <= 5.353892447601538e-06) {
             return 0.7333333333333333;
            } else {
             return 0;
            }
           } else {
            if (f[9] <= 0.0416666679084301) {
             return 0.9318181818181818;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[35] <= 9999.5) {
           if (f[6] <= -3.5) {
            if (f[33] <= 9.5) {
             return 0.5714285714285714;
            } else {
             return 0.04285714285714286;
            }
           } else {
            // Here f[35] lies in (9995.5, 9999.5]. The else branch is the band (9998.5, 9999.5]
            // and always returns 1.
            if (f[35] <= 9998.5) {
             return 0.2558139534883721;
            } else {
             return 1;
            }
           }
          } else {
           if (f[11] <= 0.449404776096344) {
            if (f[33] <= 7.0) {
             return 0;
            } else {
             return 0.851063829787234;
            }
           } else {
            if (f[12] <= 0.4444444477558136) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.005618951981887221) {
          if (f[33] <= 15.5) {
           if (f[17] <= 1.8069946236209944e-05) {
            if (f[6] <= -2.5) {
             return 0.07373271889400922;
            } else {
             return 0.27710843373493976;
            }
           } else {
            if (f[30] <= 235.0) {
             return 0.38571428571428573;
            } else {
             return 0.1044776119402985;
            }
           }
          } else {
           if (f[11] <= 0.12132352963089943) {
            if (f[13] <= 63.0) {
             return 0.08;
            } else {
             return 0.8;
            }
           } else {
            if (f[9] <= 0.9117647111415863) {
             return 0.8;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[17] <= 0.0007224727305583656) {
           if (f[27] <= 1.25) {
            if (f[33] <= 9.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          } else {
           if (f[39] <= 0.5) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        }
       } else {
        if (f[16] <= 0.5) {
         if (f[14] <= 1.0) {
          return 0;
         } else {
          if (f[34] <= 1.5) {
           if (f[26] <= 0.6333333551883698) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[18] <= 2.4716989628359443e-06) {
          return 0;
         } else {
          return 1;
         }
        }
       }
      } else {
       if (f[21] <= -1154.5) {
        if (f[13] <= 151.5) {
         if (f[10] <= 0.3095238208770752) {
          if (f[6] <= 55.5) {
           return 1;
          } else {
           if (f[33] <= 16.0) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[14] <= 3.5) {
           if (f[15] <= 0.0011355282622389495) {
            if (f[6] <= 87.5) {
             return 0.9514563106796117;
            } else {
             return 0;
            }
           } else {
            if (f[6] <= 3.0) {
             return 0.25;
            } else {
             return 1;
            }
           }
          } else {
           if (f[21] <= -1202.5) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         return 0;
        }
       } else {
        if (f[35] <= 9998.5) {
         if (f[14] <= 2.5) {
          if (f[28] <= 4.5) {
           if (f[9] <= 0.06904762238264084) {
            if (f[6] <= 3.5) {
             return 0.7908163265306123;
            } else {
             return 0.5115384615384615;
            }
           } else {
            if (f[6] <= 2.5) {
             return 0.8648648648648649;
            } else {
             return 0.6433224755700325;
            }
           }
          } else {
           if (f[30] <= 225.0) {
            if (f[6] <= 50.5) {
             return 0.2571428571428571;
            } else {
             return 1;
            }
           } else {
            if (f[6] <= 18.5) {
             return 0.3684210526315789;
            } else {
             return 0.017241379310344827;
            }
           }
          }
         } else {
          if (f[6] <= 3.5) {
           if (f[18] <= 2.7067112569056917e-05) {
            if (f[32] <= 1.5) {
             return 0.25925925925925924;
            } else {
             return 0.6638297872340425;
            }
           } else {
            if (f[13] <= 15.5) {
             return 0;
            } else {
             return 0.4666666666666667;
            }
           }
          } else {
           if (f[13] <= 38.5) {
            if (f[26] <= 0.36666667461395264) {
             return 0.20921985815602837;
            } else {
             return 0.3395853899308983;
            }
           } else {
            if (f[30] <= 485.0) {
             return 0.4405487804878049;
            } else {
             return 0.8888888888888888;
            }
           }
          }
         }
        } else {
         if (f[6] <= 2.5) {
          if (f[15] <= 0.022396284621208906) {
           if (f[32] <= 4.5) {
            if (f[6] <= 1.5) {
             return 0.8282608695652174;
            } else {
             return 0.6962264150943396;
            }
           } else {
            if (f[10] <= 0.26428572088479996) {
             return 0.2962962962962963;
            } else {
             return 0.875;
            }
           }
          } else {
           if (f[14] <= 3.0) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[32] <= 4.5) {
           if (f[26] <= 0.45000000298023224) {
            if (f[9] <= 0.9080882370471954) {
             return 0.5246727089627392;
            } else {
             return 0.3057324840764331;
            }
           } else {
            if (f[32] <= 1.5) {
             return 0.5017182130584192;
            } else {
             return 0.6059489339299816;
            }
           }
          } else {
           if (f[29] <= 2.5) {
            if (f[11] <= 0.3205128312110901) {
             return 0.32727272727272727;
            } else {
             return 0.627906976744186;
            }
           } else {
            if (f[15] <= 0.32726429402828217) {
             return 0.25539568345323743;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[9] <= 0.7071428596973419) {
       if (f[15] <= 0.0041507023852318525) {
        if (f[15] <= 0.0008509485051035881) {
         if (f[18] <= 0.020130168413743377) {
          if (f[33] <= 10.5) {
           if (f[13] <= 16.0) {
            return 1;
           } else {
            return 0;
           }
          } else {
           if (f[33] <= 33.5) {
            return 0;
           } else {
            if (f[14] <= 1.5) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[12] <= 0.4927760660648346) {
           return 0;
          } else {
           return 1;
          }
         }
        } else {
         if (f[14] <= 2.5) {
          if (f[11] <= 0.5) {
           return 1;
          } else {
           if (f[12] <= 0.6728395223617554) {
            if (f[26] <= 0.4166666716337204) {
             return 0.3;
            } else {
             return 0.020833333333333332;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[33] <= 15.5) {
           return 1;
          } else {
           return 0;
          }
         }
        }
       } else {
        return 1;
       }
      } else {
       if (f[18] <= 1.544401493447367e-05) {
        return 0;
       } else {
        return 1;
       }
      }
     }
    }
   }
  } else {
   // This is the f[6] > 99.5 half of the left tree. Every f[6] threshold below it splits values
   // above 99.5.
   if (f[18] <= 0.07724850252270699) {
    if (f[35] <= 9972.5) {
     if (f[1] <= 0.5) {
      if (f[9] <= 0.6753378510475159) {
       if (f[19] <= 0.5) {
        // This is the only f[26] test on this path since the top split, so f[26] here may be
        // anywhere at or below 0.7638888955116272.
        if (f[26] <= 0.3680555522441864) {
         if (f[0] <= 0.5) {
          if (f[30] <= 0.5) {
           if (f[24] <= 0.5) {
            if (f[21] <= -1152.5) {
             return 1;
            } else {
             return 0.028729752770673488;
            }
           } else {
            if (f[25] <= 0.040833333507180214) {
             return 0.21023023231586624;
            } else {
             return 0.04257583821181479;
            }
           }
          } else {
           if (f[21] <= -1000.5) {
            if (f[18] <= 0.002192696905694902) {
             return 0.11225997045790251;
            } else {
             return 0.3772455089820359;
            }
           } else {
            if (f[18] <= 0.007001761579886079) {
             return 0.014733924220488012;
            } else {
             return 0.04237053957961056;
            }
           }
          }
         } else {
          if (f[33] <= 91.5) {
           if (f[23] <= 0.45000000298023224) {
            if (f[22] <= -999.5) {
             return 0.0035841369707596306;
            } else {
             return 0.000506174660427198;
            }
           } else {
            if (f[15] <= 0.2371692880988121) {
             return 0.007508560584182516;
            } else {
             return 0.4444444444444444;
            }
           }
          } else {
           if (f[27] <= 0.1071428619325161) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[35] <= 9558.5) {
          if (f[18] <= 0.004382316721603274) {
           if (f[39] <= 0.5) {
            if (f[15] <= 0.00969654181972146) {
             return 0.04322391512968489;
            } else {
             return 0.14544138929088277;
            }
           } else {
            if (f[38] <= 0.5) {
             return 0.4784110535405872;
            } else {
             return 0.14285714285714285;
            }
           }
          } else {
           if (f[9] <= 0.6396103799343109) {
            if (f[21] <= -1202.5) {
             return 1;
            } else {
             return 0.12431307243963363;
            }
           } else {
            if (f[12] <= 0.1180555559694767) {
             return 0.8125;
            } else {
             return 0.13043478260869565;
            }
           }
          }
         } else {
          if (f[22] <= -1100.5) {
           if (f[22] <= -1195.5) {
            if (f[9] <= 0.023306232877075672) {
             return 0.5057471264367817;
            } else {
             return 0.28703703703703703;
            }
           } else {
            if (f[25] <= 0.7083333432674408) {
             return 0.15665410478090594;
            } else {
             return 0.3958333333333333;
            }
           }
          } else {
           if (f[4] <= 0.5) {
            if (f[35] <= 9970.5) {
             return 0.06576663452266153;
            } else {
             return 0.3;
            }
           } else {
            if (f[15] <= 0.265979066491127) {
             return 0.16610625420309347;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[35] <= 9513.5) {
         if (f[2] <= 0.5) {
          if (f[15] <= 0.1052367314696312) {
           if (f[33] <= 0.5) {
            if (f[24] <= 0.5) {
             return 0.2950310559006211;
            } else {
             return 0.06370009143553794;
            }
           } else {
            if (f[22] <= -1153.5) {
             return 0.02965376332210503;
            } else {
             return 0.0008768241685247497;
            }
           }
          } else {
           if (f[26] <= 0.18333333730697632) {
            if (f[15] <= 0.401688352227211) {
             return 0.08111239860950174;
            } else {
             return 0.3770491803278688;
            }
           } else {
            if (f[29] <= 2.5) {
             return 0.4309623430962343;
            } else {
             return 0.18930041152263374;
            }
           }
          }
         } else {
          if (f[22] <= -1140.5) {
           if (f[13] <= 12.5) {
            if (f[13] <= 4.5) {
             return 0.75;
            } else {
             return 0.01834862385321101;
            }
           } else {
            if (f[12] <= 0.22996795177459717) {
             return 0.32164562879850395;
            } else {
             return 0.625;
            }
           }
          } else {
           if (f[36] <= 0.5) {
            if (f[22] <= -1026.5) {
             return 0.4314516129032258;
            } else {
             return 0.08754291319274154;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.0009778357235984355;
            } else {
             return 0.02490421455938697;
            }
           }
          }
         }
        } else {
         if (f[22] <= -1140.5) {
          if (f[33] <= 8.5) {
           if (f[20] <= 0.4461499862372875) {
            if (f[36] <= 0.5) {
             return 0.21610169491525424;
            } else {
             return 0.005780346820809248;
            }
           } else {
            if (f[32] <= 1.5) {
             return 0.2536231884057971;
            } else {
             return 0.7001477104874446;
            }
           }
          } else {
           if (f[26] <= 0.38750000298023224) {
            if (f[30] <= 0.5) {
             return 0.3103448275862069;
            } else {
             return 0.06717189114708921;
            }
           } else {
            if (f[15] <= 0.12760521471500397) {
             return 0.13476233005854918;
            } else {
             return 0.583756345177665;
            }
           }
          }
         } else {
          if (f[30] <= 0.5) {
           if (f[22] <= -0.5) {
            if (f[23] <= 0.2916666716337204) {
             return 0.002347073492738741;
            } else {
             return 0.2554347826086957;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.22051719238420006;
            } else {
             return 0.10030211480362537;
            }
           }
          } else {
           if (f[24] <= 0.5) {
            if (f[21] <= -1000.5) {
             return 0.5316455696202531;
            } else {
             return 0.04318503208963342;
            }
           } else {
            if (f[25] <= 0.3273809552192688) {
             return 0.005042575838211815;
            } else {
             return 0.051559633027522936;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[22] <= -1150.5) {
        // Nested in f[22] <= -1150.5, so the else branch of this line covers only (-1152.5,
        // -1150.5].
        if (f[22] <= -1152.5) {
         if (f[9] <= 0.8164983093738556) {
          if (f[21] <= -1003.0) {
           if (f[12] <= 0.2500000074505806) {
            if (f[29] <= 1.5) {
             return 0.8181818181818182;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          } else {
           if (f[33] <= 6.0) {
            return 1;
           } else {
            if (f[30] <= 10.5) {
             return 0.24675324675324675;
            } else {
             return 0.5957446808510638;
            }
           }
          }
         } else {
          if (f[32] <= 2.5) {
           if (f[8] <= 0.7750000059604645) {
            if (f[13] <= 121.5) {
             return 0.8701298701298701;
            } else {
             return 0.2;
            }
           } else {
            if (f[17] <= 0.48745566606521606) {
             return 0.639344262295082;
            } else {
             return 0.21428571428571427;
            }
           }
          } else {
           if (f[8] <= 0.8452380895614624) {
            if (f[13] <= 61.5) {
             return 0.85;
            } else {
             return 0.47540983606557374;
            }
           } else {
            if (f[12] <= 0.2777777835726738) {
             return 0.08571428571428572;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[21] <= -1000.5) {
          if (f[37] <= 0.5) {
           if (f[13] <= 25.5) {
            if (f[18] <= 5.10815043526236e-05) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[33] <= 8.5) {
             return 0.37037037037037035;
            } else {
             return 0.7777777777777778;
            }
           }
          } else {
           if (f[32] <= 4.5) {
            if (f[10] <= 0.949999988079071) {
             return 0.022222222222222223;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[37] <= 0.5) {
           if (f[33] <= 7.5) {
            if (f[17] <= 0.0003351869818288833) {
             return 0.09586776859504133;
            } else {
             return 0.5370370370370371;
            }
           } else {
            if (f[17] <= 0.004927547415718436) {
             return 0.2959627329192547;
            } else {
             return 0.6754966887417219;
            }
           }
          } else {
           if (f[35] <= 9570.5) {
            if (f[18] <= 0.003109014476649463) {
             return 0.03622250970245795;
            } else {
             return 0.9285714285714286;
            }
           } else {
            if (f[15] <= 0.0005405648262239993) {
             return 0.1111111111111111;
            } else {
             return 0.9090909090909091;
            }
           }
          }
         }
        }
       } else {
        if (f[4] <= 0.5) {
         if (f[35] <= 7736.5) {
          if (f[9] <= 0.8982758522033691) {
           if (f[21] <= -1044.5) {
            if (f[25] <= 0.2083333358168602) {
             return 0.18181818181818182;
            } else {
             return 0.6923076923076923;
            }
           } else {
            if (f[18] <= 0.0025894574355334044) {
             return 0.01278957528957529;
            } else {
             return 0.10839160839160839;
            }
           }
          } else {
           if (f[0] <= 0.5) {
            if (f[32] <= -1099.5) {
             return 0.391304347826087;
            } else {
             return 0.0927710843373494;
            }
           } else {
            if (f[25] <= 0.2083333358168602) {
             return 0.0018198362147406734;
            } else {
             return 0.05069124423963134;
            }
           }
          }
         } else {
          if (f[0] <= 0.5) {
           if (f[39] <= 0.5) {
            if (f[10] <= 0.2573593109846115) {
             return 0.09017278617710583;
            } else {
             return 0.1825830879259571;
            }
           } else {
            if (f[33] <= 25.5) {
             return 0.3548387096774194;
            } else {
             return 1;
            }
           }
          } else {
           if (f[15] <= 0.3150962144136429) {
            if (f[36] <= 0.5) {
             return 0.020785219399538105;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[22] <= -1051.5) {
          if (f[15] <= 1.6055745390985976e-06) {
           if (f[9] <= 0.9821428656578064) {
            if (f[11] <= 0.7464285790920258) {
             return 0.4956140350877193;
            } else {
             return 0.04938271604938271;
            }
           } else {
            if (f[18] <= 0.0004105297848582268) {
             return 0.8294573643410853;
            } else {
             return 0;
            }
           }
          } else {
           if (f[6] <= 104.0) {
            return 1;
           } else {
            if (f[9] <= 0.8944444358348846) {
             return 0.065;
            } else {
             return 0.3;
            }
           }
          }
         } else {
          if (f[21] <= -500.5) {
           if (f[24] <= 0.5) {
            if (f[30] <= 135.0) {
             return 0.5949367088607594;
            } else {
             return 0;
            }
           } else {
            if (f[13] <= 77.5) {
             return 0.0684931506849315;
            } else {
             return 1;
            }
           }
          } else {
           if (f[24] <= 0.5) {
            if (f[18] <= 3.429566959312069e-07) {
             return 0.2923076923076923;
            } else {
             return 0.12943871706758306;
            }
           } else {
            if (f[0] <= 0.5) {
             return 0.09283387622149837;
            } else {
             return 0.019161676646706587;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[22] <= -1101.5) {
       if (f[26] <= 0.3541666716337204) {
        if (f[4] <= 0.5) {
         if (f[28] <= 5.5) {
          if (f[9] <= 0.7459893226623535) {
           if (f[20] <= 0.4461499862372875) {
            if (f[11] <= 0.8928571343421936) {
             return 0.12922810060711187;
            } else {
             return 0.56;
            }
           } else {
            if (f[18] <= 0.0006108430243330076) {
             return 0.08823529411764706;
            } else {
             return 0.8846153846153846;
            }
           }
          } else {
           if (f[12] <= 0.010416666977107525) {
            return 0;
           } else {
            if (f[14] <= 3.5) {
             return 1;
            } else {
             return 0.6666666666666666;
            }
           }
          }
         } else {
          if (f[30] <= 242.0) {
           if (f[21] <= -1097.5) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[2] <= 0.5) {
          if (f[9] <= 0.5298245847225189) {
           if (f[26] <= 0.2928571552038193) {
            if (f[15] <= 0.49125927686691284) {
             return 0.10126582278481013;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[16] <= 0.5) {
             return 0.18397626112759644;
            } else {
             return 0.3220338983050847;
            }
           }
          } else {
           if (f[11] <= 0.49512986838817596) {
            if (f[13] <= 45.5) {
             return 1;
            } else {
             return 0.625;
            }
           } else {
            if (f[9] <= 0.5504807829856873) {
             return 1;
            } else {
             return 0.32432432432432434;
            }
           }
          }
         } else {
          if (f[15] <= 0.014436784666031599) {
           if (f[18] <= 2.587991730251815e-06) {
            if (f[13] <= 25.5) {
             return 0.9066666666666666;
            } else {
             return 0.6936416184971098;
            }
           } else {
            if (f[29] <= 2.5) {
             return 0.10256410256410256;
            } else {
             return 0.6363636363636364;
            }
           }
          } else {
           if (f[33] <= 39.5) {
            if (f[15] <= 0.27027007937431335) {
             return 0.07865168539325842;
            } else {
             return 0.5;
            }
           } else {
            return 1;
           }
          }
         }
        }
       } else {
        if (f[20] <= 0.4461499862372875) {
         if (f[10] <= 0.1785440668463707) {
          if (f[4] <= 0.5) {
           if (f[37] <= 0.5) {
            if (f[30] <= 0.5) {
             return 0.5942622950819673;
            } else {
             return 0.22406914893617022;
            }
           } else {
            if (f[18] <= 0.04537838511168957) {
             return 0.11003236245954692;
            } else {
             return 0.7368421052631579;
            }
           }
          } else {
           if (f[35] <= 9835.0) {
            if (f[18] <= 3.668001795631426e-07) {
             return 0.5406698564593302;
            } else {
             return 0.36067415730337077;
            }
           } else {
            if (f[9] <= 0.4365079402923584) {
             return 0.10697674418604651;
            } else {
             return 0.7;
            }
           }
          }
         } else {
          if (f[15] <= 0.026995538733899593) {
           if (f[23] <= 9.25) {
            if (f[30] <= 3.0) {
             return 0.47619047619047616;
            } else {
             return 0.7196969696969697;
            }
           } else {
            if (f[22] <= -1196.5) {
             return 0.8571428571428571;
            } else {
             return 0.03225806451612903;
            }
           }
          } else {
           if (f[30] <= 0.5) {
            return 1;
           } else {
            if (f[11] <= 0.6833333373069763) {
             return 0.0684931506849315;
            } else {
             return 0.6363636363636364;
            }
           }
          }
         }
        } else {
         if (f[10] <= 0.023268398828804493) {
          if (f[13] <= 17.5) {
           if (f[11] <= 0.14835165441036224) {
            if (f[17] <= 0.004680335987359285) {
             return 0.7717770034843205;
            } else {
             return 0;
            }
           } else {
            if (f[13] <= 3.0) {
             return 0.21052631578947367;
            } else {
             return 0.7111111111111111;
            }
           }
          } else {
           if (f[35] <= 9948.0) {
            if (f[12] <= 0.1396103948354721) {
             return 0.23076923076923078;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[22] <= -1178.0) {
           return 1;
          } else {
           if (f[13] <= 14.5) {
            if (f[9] <= 0.1180555559694767) {
             return 0.8333333333333334;
            } else {
             return 0.3333333333333333;
            }
           } else {
            if (f[32] <= 6.0) {
             return 0.13636363636363635;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[0] <= 0.5) {
        if (f[39] <= 0.5) {
         if (f[4] <= 0.5) {
          if (f[15] <= 0.3441537618637085) {
           if (f[20] <= 0.00035000000934815034) {
            if (f[30] <= 0.5) {
             return 0.1789405684754522;
            } else {
             return 0.08471843215083107;
            }
           } else {
            if (f[23] <= 1.5) {
             return 0.3333333333333333;
            } else {
             return 0.7948717948717948;
            }
           }
          } else {
           if (f[17] <= 0.10923554748296738) {
            if (f[34] <= 6.5) {
             return 0.6075949367088608;
            } else {
             return 0.08333333333333333;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[16] <= 0.5) {
           if (f[9] <= 0.563492089509964) {
            if (f[21] <= -0.5) {
             return 0.6;
            } else {
             return 0.09745425616547335;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.17575757575757575;
            } else {
             return 0.4315068493150685;
            }
           }
          } else {
           if (f[23] <= 1.6666666865348816) {
            if (f[18] <= 3.595673661038745e-07) {
             return 0.2746615087040619;
            } else {
             return 0.1601005867560771;
            }
           } else {
            if (f[33] <= 13.5) {
             return 0.46568627450980393;
            } else {
             return 0.28053204353083433;
            }
           }
          }
         }
        } else {
         if (f[30] <= 405.0) {
          if (f[15] <= 0.000557125749764964) {
           if (f[26] <= 0.4375) {
            if (f[21] <= -1026.0) {
             return 1;
            } else {
             return 0.2867647058823529;
            }
           } else {
            if (f[30] <= 3.0) {
             return 0.1724137931034483;
            } else {
             return 0.6814814814814815;
            }
           }
          } else {
           if (f[10] <= 0.33461539447307587) {
            if (f[30] <= 3.0) {
             return 0.5;
            } else {
             return 0.022388059701492536;
            }
           } else {
            if (f[33] <= 13.0) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[12] <= 0.41092437505722046) {
           if (f[9] <= 0.02857142873108387) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        }
       } else {
        if (f[25] <= 0.1547619104385376) {
         if (f[17] <= 0.7694049775600433) {
          // This threshold is far below the others. Only f[32] at or below -10253.0 takes this
          // leaf; all other values continue to the f[23] test.
          if (f[32] <= -10253.0) {
           return 0.5714285714285714;
          } else {
           if (f[23] <= 0.22500000149011612) {
            if (f[10] <= 0.29814815521240234) {
             return 0.0006722366272928071;
            } else {
             return 0.027906976744186046;
            }
           } else {
            if (f[8] <= 0.9166666567325592) {
             return 0.02631578947368421;
            } else {
             return 0.42857142857142855;
            }
           }
          }
         } else {
          return 1;
         }
        } else {
         if (f[18] <= 0.010028416756540537) {
          if (f[38] <= 0.5) {
           if (f[6] <= 125.5) {
            // Since f[6] is above 99.5 on this path, f[6] in (99.5, 121.5] returns 0 and (121.5,
            // 125.5] returns 1.
            if (f[6] <= 121.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 9968.5) {
             return 0.019097222222222224;
            } else {
             return 0.3333333333333333;
            }
           }
          } else {
           if (f[9] <= 0.7386363744735718) {
            if (f[8] <= 0.550000011920929) {
             return 0.06557377049180328;
            } else {
             return 0.75;
            }
           } else {
            if (f[16] <= 0.5) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[18] <= 0.011201489251106977) {
           return 1;
          } else {
           if (f[21] <= -500.5) {
            return 1;
           } else {
            if (f[9] <= 0.5672514736652374) {
             return 0.05434782608695652;
            } else {
             return 0.36363636363636365;
            }
           }
          }
         }
        }
       }
      }
     }
    } else {
     if (f[22] <= -1140.5) {
      if (f[38] <= 0.5) {
       if (f[33] <= 8.5) {
        if (f[20] <= 0.4461499862372875) {
         if (f[22] <= -1177.5) {
          if (f[13] <= 6.5) {
           if (f[13] <= 5.5) {
            return 1;
           } else {
            if (f[33] <= 7.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.13809524476528168) {
            return 1;
           } else {
            if (f[32] <= 3.5) {
             return 0.9736842105263158;
            } else {
             return 0.6666666666666666;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[35] <= 9986.5) {
            if (f[18] <= 4.520826041698456e-05) {
             return 0.2890995260663507;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[33] <= 3.5) {
             return 1;
            } else {
             return 0.5846938775510204;
            }
           }
          } else {
           if (f[15] <= 0.0012233953457325697) {
            if (f[32] <= 8.0) {
             return 0.02142857142857143;
            } else {
             return 0.5;
            }
           } else {
            if (f[29] <= 1.5) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[9] <= 0.0625) {
          if (f[24] <= 1.5) {
           if (f[33] <= 6.5) {
            return 0;
           } else {
            if (f[18] <= 5.104147703605122e-06) {
             return 0.926829268292683;
            } else {
             return 0.7061855670103093;
            }
           }
          } else {
           if (f[13] <= 64.0) {
            if (f[32] <= 4.5) {
             return 0.9758585515130908;
            } else {
             return 0.8148148148148148;
            }
           } else {
            if (f[15] <= 0.00024875623057596385) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[32] <= 2.5) {
           if (f[30] <= 5.5) {
            if (f[12] <= 0.1495535746216774) {
             return 0.2169811320754717;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 13.5) {
             return 0.3142857142857143;
            } else {
             return 0.6949152542372882;
            }
           }
          } else {
           if (f[8] <= 0.1666666716337204) {
            if (f[9] <= 0.1339285746216774) {
             return 0.6666666666666666;
            } else {
             return 1;
            }
           } else {
            if (f[9] <= 0.2142857238650322) {
             return 0.8571428571428571;
            } else {
             return 0;
            }
           }
          }
         }
        }
       } else {
        if (f[35] <= 9994.5) {
         if (f[9] <= 0.851648360490799) {
          if (f[23] <= 5.75) {
           if (f[32] <= 1.5) {
            if (f[15] <= 0.2995913475751877) {
             return 0.18398474737845566;
            } else {
             return 0.7777777777777778;
            }
           } else {
            if (f[15] <= 0.20035991072654724) {
             return 0.2995188452285485;
            } else {
             return 0.8148148148148148;
            }
           }
          } else {
           if (f[23] <= 6.25) {
            if (f[18] <= 0.02113851113244891) {
             return 0.023715415019762844;
            } else {
             return 1;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.2246376811594203;
            } else {
             return 0.475;
            }
           }
          }
         } else {
          if (f[17] <= 5.627962309517898e-05) {
           if (f[21] <= -601.5) {
            if (f[39] <= 0.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[10] <= 0.2527777850627899) {
             return 0.8;
            } else {
             return 0.9672131147540983;
            }
           }
          } else {
           if (f[31] <= 1.0) {
            if (f[17] <= 5.955562664894387e-05) {
             return 0;
            } else {
             return 0.7727272727272727;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[11] <= 0.49193547666072845) {
          if (f[23] <= 2.291666626930237) {
           if (f[37] <= 0.5) {
            if (f[26] <= 0.019999999552965164) {
             return 0.20833333333333334;
            } else {
             return 0.6016042780748663;
            }
           } else {
            if (f[20] <= 0.0011500000255182385) {
             return 0.23076923076923078;
            } else {
             return 0.4319419237749546;
            }
           }
          } else {
           if (f[30] <= 10.5) {
            if (f[20] <= 0.0010500000207684934) {
             return 0.2815884476534296;
            } else {
             return 0.44206008583690987;
            }
           } else {
            if (f[25] <= 0.45000000298023224) {
             return 0.3333333333333333;
            } else {
             return 0.7886178861788617;
            }
           }
          }
         } else {
          if (f[26] <= 0.3541666716337204) {
           if (f[12] <= 0.23842592537403107) {
            if (f[33] <= 14.0) {
             return 0;
            } else {
             return 0.8888888888888888;
            }
           } else {
            if (f[33] <= 32.5) {
             return 0.26785714285714285;
            } else {
             return 1;
            }
           }
          } else {
           if (f[22] <= -1153.5) {
            if (f[12] <= 0.46145834028720856) {
             return 0.05263157894736842;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 9995.5) {
             return 0.4827586206896552;
            } else {
             return 0.7756653992395437;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[15] <= 0.0026551480405032635) {
        if (f[9] <= 0.45643940567970276) {
         if (f[26] <= 0.38750000298023224) {
          if (f[2] <= 0.5) {
           if (f[18] <= 0.0014171192306093872) {
            if (f[13] <= 14.5) {
             return 0.45054945054945056;
            } else {
             return 0.24913013221990257;
            }
           } else {
            if (f[18] <= 0.07177288085222244) {
             return 0.10991957104557641;
            } else {
             return 1;
            }
           }
          } else {
           if (f[35] <= 9997.5) {
            if (f[8] <= 0.22500000149011612) {
             return 0.2518518518518518;
            } else {
             return 0.5588235294117647;
            }
           } else {
            if (f[33] <= 26.5) {
             return 0.8214285714285714;
            } else {
             return 0.2777777777777778;
            }
           }
          }
         } else {
          if (f[26] <= 0.6458333432674408) {
           if (f[35] <= 9995.5) {
            if (f[11] <= 0.9444444477558136) {
             return 0.29879211697393515;
            } else {
             return 0.8571428571428571;
            }
           } else {
            if (f[33] <= 12.5) {
             return 0.5118203309692672;
            } else {
             return 0.27058823529411763;
            }
           }
          } else {
           if (f[33] <= 18.5) {
            if (f[9] <= 0.4409722238779068) {
             return 0.75177304964539;
            } else {
             return 0.14285714285714285;
            }
           } else {
            if (f[30] <= 16.5) {
             return 0.05;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[21] <= -0.5) {
          if (f[30] <= 24.5) {
           if (f[16] <= 0.5) {
            if (f[33] <= 7.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[24] <= 6.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[35] <= 9999.5) {
           if (f[25] <= 0.5833333432674408) {
            if (f[13] <= 14.0) {
             return 1;
            } else {
             return 0.3717948717948718;
            }
           } else {
            if (f[11] <= 0.6770833432674408) {
             return 0.9393939393939394;
            } else {
             return 0.375;
            }
           }
          } else {
           if (f[14] <= 0.5) {
            if (f[13] <= 56.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[12] <= 0.2448718026280403) {
             return 0.9298245614035088;
            } else {
             return 0.5;
            }
           }
          }
         }
        }
       } else {
        if (f[26] <= 0.4722222238779068) {
         if (f[12] <= 0.24300699681043625) {
          if (f[9] <= 0.39444445073604584) {
           if (f[21] <= -525.5) {
            if (f[34] <= 4.5) {
             return 0.7241379310344828;
            } else {
             return 0.1;
            }
           } else {
            if (f[15] <= 0.135266475379467) {
             return 0.04054054054054054;
            } else {
             return 0.15376984126984128;
            }
           }
          } else {
           if (f[9] <= 0.9388888776302338) {
            if (f[21] <= -994.5) {
             return 0.6346153846153846;
            } else {
             return 0.2533783783783784;
            }
           } else {
            if (f[10] <= 0.6122994720935822) {
             return 0.034782608695652174;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[11] <= 0.7100840508937836) {
           if (f[39] <= 0.5) {
            if (f[9] <= 0.6076923310756683) {
             return 0.03468208092485549;
            } else {
             return 0.38461538461538464;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[17] <= 0.03127298317849636) {
            if (f[15] <= 0.040781090036034584) {
             return 0.9076923076923077;
            } else {
             return 0.4457831325301205;
            }
           } else {
            if (f[35] <= 9983.0) {
             return 0.125;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[30] <= 4.5) {
          if (f[4] <= 0.5) {
           if (f[17] <= 0.03074192814528942) {
            if (f[22] <= -1151.5) {
             return 0.40617283950617283;
            } else {
             return 0.7948717948717948;
            }
           } else {
            if (f[13] <= 70.5) {
             return 0.140625;
            } else {
             return 1;
            }
           }
          } else {
           if (f[11] <= 0.6515151560306549) {
            if (f[14] <= 2.5) {
             return 0.099601593625498;
            } else {
             return 0.36363636363636365;
            }
           } else {
            if (f[12] <= 0.39802631735801697) {
             return 0.9655172413793104;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[8] <= 0.125) {
           if (f[15] <= 0.23470401763916016) {
            if (f[18] <= 0.07508406415581703) {
             return 0.12014453477868112;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 19.5) {
             return 0.08196721311475409;
            } else {
             return 0.40350877192982454;
            }
           }
          } else {
           if (f[21] <= -0.5) {
            if (f[18] <= 0.0011965020676143467) {
             return 0.5526315789473685;
            } else {
             return 0.9583333333333334;
            }
           } else {
            if (f[9] <= 0.4472222179174423) {
             return 0.23255813953488372;
            } else {
             return 0.4536082474226804;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[0] <= 0.5) {
       if (f[20] <= 0.00045000000682193786) {
        if (f[30] <= 29.5) {
         if (f[17] <= 8.312751106132055e-06) {
          if (f[35] <= 9997.5) {
           // With the f[35] <= 9997.5 test above, this branch covers f[35] at or below 9991.5. The
           // else covers (9991.5, 9997.5].
           if (f[35] <= 9991.5) {
            if (f[30] <= 0.5) {
             return 0.20974677496416627;
            } else {
             return 0.1139946007140991;
            }
           } else {
            if (f[29] <= 2.5) {
             return 0.1914488017429194;
            } else {
             return 0.2978978978978979;
            }
           }
          } else {
           if (f[25] <= 0.45000000298023224) {
            if (f[13] <= 11.5) {
             return 0.439312567132116;
            } else {
             return 0.28100113765642776;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.3487654320987654;
            } else {
             return 0.6691358024691358;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[35] <= 9994.5) {
            if (f[15] <= 0.2567485570907593) {
             return 0.10218759364698832;
            } else {
             return 0.415929203539823;
            }
           } else {
            if (f[28] <= 3.5) {
             return 0.17599562063774463;
            } else {
             return 0.5853658536585366;
            }
           }
          } else {
           if (f[5] <= 0.5) {
            if (f[30] <= 9.5) {
             return 0.03590944574551132;
            } else {
             return 0.10734072022160665;
            }
           } else {
            if (f[17] <= 0.000333979754941538) {
             return 0.972972972972973;
            } else {
             return 0.21428571428571427;
            }
           }
          }
         }
        } else {
         if (f[25] <= 0.1339285746216774) {
          if (f[35] <= 9994.5) {
           if (f[21] <= -1000.5) {
            if (f[12] <= 0.1309523843228817) {
             return 0.3888888888888889;
            } else {
             return 0.9285714285714286;
            }
           } else {
            if (f[10] <= 0.2905701696872711) {
             return 0.07555555555555556;
            } else {
             return 0.3673469387755102;
            }
           }
          } else {
           if (f[2] <= 0.5) {
            if (f[12] <= 0.29814815521240234) {
             return 0.19271198318149965;
            } else {
             return 0.4350282485875706;
            }
           } else {
            if (f[17] <= 1.7020934137690347e-05) {
             return 0.6792452830188679;
            } else {
             return 0.39823008849557523;
            }
           }
          }
         } else {
          if (f[35] <= 9998.5) {
           if (f[10] <= 0.31414473056793213) {
            if (f[15] <= 0.2118755802512169) {
             return 0.3176043557168784;
            } else {
             return 0.7837837837837838;
            }
           } else {
            if (f[11] <= 0.5381579101085663) {
             return 0.52;
            } else {
             return 0.8120300751879699;
            }
           }
          } else {
           if (f[34] <= 9.5) {
            if (f[5] <= 0.5) {
             return 0.3949579831932773;
            } else {
             return 0.6725838264299803;
            }
           } else {
            if (f[18] <= 0.0002983310114359483) {
             return 0.47549019607843135;
            } else {
             return 0.11428571428571428;
            }
           }
          }
         }
        }
       } else {
        if (f[26] <= 0.2916666716337204) {
         if (f[15] <= 0.38846491277217865) {
          if (f[24] <= 2.5) {
           if (f[11] <= 0.2792207896709442) {
            if (f[12] <= 0.08712121471762657) {
             return 0.329004329004329;
            } else {
             return 0.7777777777777778;
            }
           } else {
            if (f[9] <= 0.48571430146694183) {
             return 0.05405405405405406;
            } else {
             return 0.3333333333333333;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[11] <= 0.0416666679084301) {
           if (f[38] <= 0.5) {
            return 0;
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[25] <= 0.5833333432674408) {
          if (f[27] <= 1.25) {
           if (f[18] <= 8.905390131985769e-05) {
            if (f[35] <= 9988.5) {
             return 0.34210526315789475;
            } else {
             return 0.7766990291262136;
            }
           } else {
            if (f[9] <= 0.07107843272387981) {
             return 0.9655172413793104;
            } else {
             return 0.8135593220338984;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[33] <= 20.0) {
           if (f[18] <= 0.0011193546815775335) {
            if (f[32] <= 4.0) {
             return 0;
            } else {
             return 0.3157894736842105;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        }
       }
      } else {
       if (f[35] <= 9999.5) {
        if (f[25] <= 0.05277777835726738) {
         if (f[21] <= -501.0) {
          if (f[11] <= 0.2928571552038193) {
           if (f[18] <= 0.0006669093272648752) {
            return 0;
           } else {
            if (f[33] <= 4.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.21190476417541504) {
            return 0;
           } else {
            if (f[35] <= 9993.5) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[32] <= 1.5) {
           if (f[32] <= -2018.5) {
            if (f[5] <= 0.5) {
             return 0;
            } else {
             return 0.6;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0.004313000616142945;
            } else {
             return 0.00016585123144539348;
            }
           }
          } else {
           if (f[2] <= 0.5) {
            if (f[15] <= 0.4868162125349045) {
             return 0.008618156889628832;
            } else {
             return 0.25806451612903225;
            }
           } else {
            if (f[15] <= 0.4343975931406021) {
             return 0.029850746268656716;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[36] <= 0.5) {
          if (f[22] <= -1046.5) {
           if (f[12] <= 0.321428582072258) {
            if (f[26] <= 0.4375) {
             return 0.12080536912751678;
            } else {
             return 1;
            }
           } else {
            if (f[11] <= 0.6909090876579285) {
             return 1;
            } else {
             return 0.16;
            }
           }
          } else {
           if (f[32] <= -82.0) {
            if (f[27] <= 0.4166666716337204) {
             return 0.5909090909090909;
            } else {
             return 0;
            }
           } else {
            if (f[25] <= 0.5833333432674408) {
             return 0.05236270753512133;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[12] <= 0.4216374307870865) {
           if (f[22] <= -1135.0) {
            return 0.5;
           } else {
            if (f[33] <= 25.5) {
             return 0.0030138637733574444;
            } else {
             return 0.023255813953488372;
            }
           }
          } else {
           if (f[13] <= 51.0) {
            if (f[33] <= 32.5) {
             return 0;
            } else {
             return 0.6;
            }
           } else {
            if (f[34] <= 12.5) {
             return 1;
            } else {
             return 0.25;
            }
           }
          }
         }
        }
       } else {
        if (f[25] <= 0.1180555559694767) {
         if (f[14] <= 7.5) {
          if (f[2] <= 0.5) {
           if (f[33] <= 20.5) {
            if (f[13] <= 137.5) {
             return 0.004149377593360996;
            } else {
             return 0.2;
            }
           } else {
            if (f[13] <= 7.5) {
             return 0.6;
            } else {
             return 0.046875;
            }
           }
          } else {
           if (f[17] <= 1.6371970559703186e-05) {
            if (f[13] <= 53.0) {
             return 0.07142857142857142;
            } else {
             return 1;
            }
           } else {
            if (f[27] <= 0.125) {
             return 0.014705882352941176;
            } else {
             return 0.3333333333333333;
            }
           }
          }
         } else {
          if (f[23] <= 0.125) {
           if (f[29] <= 1.5) {
            return 0;
           } else {
            return 0.8;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[25] <= 0.1527777835726738) {
          if (f[23] <= 0.75) {
           if (f[22] <= -1045.5) {
            return 1;
           } else {
            if (f[14] <= 2.0) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[30] <= 330.0) {
            if (f[23] <= 1.75) {
             return 0.3333333333333333;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[32] <= 0.5) {
           if (f[22] <= -1001.0) {
            return 1;
           } else {
            return 0;
           }
          } else {
           if (f[17] <= 5.399793553806376e-05) {
            if (f[10] <= 0.31089743971824646) {
             return 0.15481171548117154;
            } else {
             return 0.6875;
            }
           } else {
            if (f[13] <= 84.0) {
             return 0.019083969465648856;
            } else {
             return 0.3333333333333333;
            }
           }
          }
         }
        }
       }
      }
     }
    }
   } else {
    // From here on f[18] is above 0.07724850252270699, the else of the split on f[18] at the top
    // of the f[6] > 99.5 subtree.
    if (f[25] <= 0.4833333343267441) {
     if (f[35] <= 9924.5) {
      if (f[15] <= 0.4247489273548126) {
       if (f[0] <= 0.5) {
        if (f[9] <= 0.5313725769519806) {
         if (f[18] <= 0.30373823642730713) {
          if (f[35] <= 9572.5) {
           if (f[21] <= -1016.0) {
            if (f[22] <= -576.0) {
             return 0.1;
            } else {
             return 0.7368421052631579;
            }
           } else {
            if (f[33] <= 8.5) {
             return 0.09862167300380228;
            } else {
             return 0.06527638908727325;
            }
           }
          } else {
           if (f[21] <= -1000.5) {
            if (f[35] <= 9731.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 13.5) {
             return 0.3430232558139535;
            } else {
             return 0.1389351081530782;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[18] <= 0.8017166256904602) {
            if (f[21] <= -0.5) {
             return 0.7228915662650602;
            } else {
             return 0.23622257891920814;
            }
           } else {
            if (f[8] <= 0.0714285746216774) {
             return 0.5698529411764706;
            } else {
             return 0.27586206896551724;
            }
           }
          } else {
           if (f[13] <= 52.5) {
            if (f[13] <= 21.5) {
             return 0.2064516129032258;
            } else {
             return 0.04262295081967213;
            }
           } else {
            if (f[15] <= 5.420054367277771e-05) {
             return 0.7894736842105263;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[30] <= 0.5) {
          if (f[26] <= 0.1180555559694767) {
           if (f[10] <= 0.1597222238779068) {
            return 0;
           } else {
            if (f[17] <= 0.02116029802709818) {
             return 0.6756756756756757;
            } else {
             return 0;
            }
           }
          } else {
           if (f[17] <= 0.028920293058035895) {
            if (f[14] <= 1.5) {
             return 0.8461538461538461;
            } else {
             return 0.9791666666666666;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[18] <= 0.5796490609645844) {
           if (f[10] <= 0.5435606241226196) {
            if (f[22] <= -1071.5) {
             return 0.4433497536945813;
            } else {
             return 0.2705718270571827;
            }
           } else {
            if (f[9] <= 0.6833333373069763) {
             return 0.015625;
            } else {
             return 0.20588235294117646;
            }
           }
          } else {
           if (f[17] <= 0.0010424743522889912) {
            if (f[9] <= 0.563492089509964) {
             return 0.35714285714285715;
            } else {
             return 0.6923076923076923;
            }
           } else {
            return 0;
           }
          }
         }
        }
       } else {
        if (f[25] <= 0.1547619104385376) {
         if (f[24] <= 0.5) {
          return 1;
         } else {
          if (f[22] <= -751.0) {
           if (f[14] <= 9.0) {
            if (f[22] <= -1001.5) {
             return 0.012903225806451613;
            } else {
             return 0.16556291390728478;
            }
           } else {
            return 1;
           }
          } else {
           if (f[34] <= 13.5) {
            if (f[11] <= 0.4104278087615967) {
             return 0.004191520232145736;
            } else {
             return 0.0335195530726257;
            }
           } else {
            if (f[30] <= 3.0) {
             return 0;
            } else {
             return 0.5384615384615384;
            }
           }
          }
         }
        } else {
         if (f[10] <= 0.1091269850730896) {
          if (f[17] <= 0.5456469058990479) {
           if (f[18] <= 0.8036840558052063) {
            if (f[15] <= 0.2526921331882477) {
             return 0.0533175355450237;
            } else {
             return 0.25555555555555554;
            }
           } else {
            if (f[14] <= 1.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           return 1;
          }
         } else {
          if (f[25] <= 0.28333334624767303) {
           if (f[36] <= 0.5) {
            if (f[30] <= 6.0) {
             return 0.1956521739130435;
            } else {
             return 0.5178571428571429;
            }
           } else {
            return 0;
           }
          } else {
           if (f[1] <= 0.5) {
            if (f[18] <= 0.0797114148736) {
             return 0;
            } else {
             return 0.9285714285714286;
            }
           } else {
            return 0;
           }
          }
         }
        }
       }
      } else {
       if (f[36] <= 0.5) {
        if (f[0] <= 0.5) {
         if (f[15] <= 0.6042998731136322) {
          if (f[15] <= 0.43151523172855377) {
           if (f[30] <= 30.0) {
            if (f[35] <= 9874.0) {
             return 0.8723404255319149;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[33] <= 32.5) {
            if (f[18] <= 0.6109799444675446) {
             return 0.40576923076923077;
            } else {
             return 0.5953488372093023;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[18] <= 0.8079261779785156) {
           if (f[14] <= 0.5) {
            if (f[18] <= 0.1831015795469284) {
             return 1;
            } else {
             return 0.14285714285714285;
            }
           } else {
            if (f[17] <= 0.0010452900896780193) {
             return 0.5317919075144508;
            } else {
             return 0.7739130434782608;
            }
           }
          } else {
           if (f[31] <= 1.0) {
            if (f[13] <= 50.5) {
             return 0.9814814814814815;
            } else {
             return 0.75;
            }
           } else {
            // Only f[6] above 5232.0 returns the lower score here; anything from 99.5 up to 5232.0
            // returns 1.
            if (f[6] <= 5232.0) {
             return 1;
            } else {
             return 0.5384615384615384;
            }
           }
          }
         }
        } else {
         if (f[25] <= 0.2916666716337204) {
          if (f[25] <= 0.1180555559694767) {
           if (f[33] <= 4.5) {
            if (f[17] <= 0.00014375668615684845) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[13] <= 54.0) {
            if (f[30] <= 425.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         } else {
          return 1;
         }
        }
       } else {
        if (f[30] <= 62.0) {
         if (f[35] <= 3885.5) {
          if (f[11] <= 0.043809523805975914) {
           if (f[27] <= 0.75) {
            if (f[24] <= 0.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           return 0;
          }
         } else {
          if (f[13] <= 26.5) {
           if (f[15] <= 0.7261609733104706) {
            if (f[32] <= 2.5) {
             return 0;
            } else {
             return 0.009900990099009901;
            }
           } else {
            if (f[21] <= -0.5) {
             return 0;
            } else {
             return 0.05555555555555555;
            }
           }
          } else {
           if (f[33] <= 29.5) {
            if (f[30] <= 9.0) {
             return 0;
            } else {
             return 0.29411764705882354;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[10] <= 0.04725000075995922) {
          return 1;
         } else {
          return 0;
         }
        }
       }
      }
     } else {
      if (f[18] <= 0.41757194697856903) {
       if (f[21] <= -1000.5) {
        if (f[25] <= 0.2083333358168602) {
         if (f[15] <= 0.2589079737663269) {
          if (f[35] <= 9997.5) {
           if (f[11] <= 0.5505050718784332) {
            if (f[0] <= 0.5) {
             return 0.8032786885245902;
            } else {
             return 0.2;
            }
           } else {
            if (f[33] <= 6.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[18] <= 0.1225014440715313) {
            return 1;
           } else {
            if (f[14] <= 2.5) {
             return 0.6;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[18] <= 0.18511809408664703) {
           if (f[17] <= 0.0003079732705373317) {
            if (f[35] <= 9949.0) {
             return 0;
            } else {
             return 0.5;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        } else {
         return 1;
        }
       } else {
        if (f[0] <= 0.5) {
         if (f[33] <= 23.5) {
          if (f[18] <= 0.18112464994192123) {
           if (f[22] <= -986.0) {
            // f[6] is above 99.5 on this path. Up to 5446.0 it scores 0.7391304347826086, and
            // above that 0.32456140350877194.
            if (f[6] <= 5446.0) {
             return 0.7391304347826086;
            } else {
             return 0.32456140350877194;
            }
           } else {
            if (f[35] <= 9981.5) {
             return 0.1781115879828326;
            } else {
             return 0.2798611111111111;
            }
           }
          } else {
           if (f[33] <= 22.5) {
            if (f[15] <= 0.3156619966030121) {
             return 0.31398049233627495;
            } else {
             return 0.524701873935264;
            }
           } else {
            if (f[24] <= 0.5) {
             return 0.5;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[20] <= 0.002299999901879346) {
           if (f[11] <= 0.04786036163568497) {
            if (f[18] <= 0.09513876214623451) {
             return 1;
            } else {
             return 0.006521739130434782;
            }
           } else {
            if (f[15] <= 0.5004396438598633) {
             return 0.22857142857142856;
            } else {
             return 1;
            }
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[25] <= 0.02777777798473835) {
          if (f[22] <= -1101.5) {
           return 1;
          } else {
           if (f[34] <= 5.5) {
            if (f[39] <= 0.5) {
             return 0.008971704623878536;
            } else {
             return 0.08333333333333333;
            }
           } else {
            if (f[18] <= 0.3625580370426178) {
             return 0.017341040462427744;
            } else {
             return 0.5;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[18] <= 0.08920783922076225) {
            if (f[12] <= 0.03896103985607624) {
             return 0.9473684210526315;
            } else {
             return 0.1875;
            }
           } else {
            if (f[17] <= 0.00017068939632736146) {
             return 0.3475177304964539;
            } else {
             return 0.10416666666666667;
            }
           }
          } else {
           if (f[25] <= 0.06111111305654049) {
            return 1;
           } else {
            if (f[2] <= 0.5) {
             return 0;
            } else {
             return 0.2;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[0] <= 0.5) {
        if (f[13] <= 23.5) {
         if (f[15] <= 0.8544160723686218) {
          if (f[15] <= 0.45049960911273956) {
           if (f[30] <= 27.0) {
            if (f[16] <= 0.5) {
             return 0.3324742268041237;
            } else {
             return 0.5352941176470588;
            }
           } else {
            if (f[17] <= 0.00021019982523284853) {
             return 1;
            } else {
             return 0.56;
            }
           }
          } else {
           if (f[36] <= 0.5) {
            if (f[15] <= 0.6954256594181061) {
             return 0.7361963190184049;
            } else {
             return 0.9777777777777777;
            }
           } else {
            if (f[29] <= 1.5) {
             return 0.19230769230769232;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[30] <= 153.5) {
           if (f[18] <= 0.8650415539741516) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[17] <= 0.0010575138148851693) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[36] <= 0.5) {
          if (f[6] <= 140.0) {
           if (f[25] <= 0.2916666716337204) {
            if (f[9] <= 0.4553571492433548) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          } else {
           if (f[15] <= 0.6394297480583191) {
            if (f[34] <= 3.5) {
             return 0.6479087452471483;
            } else {
             return 0.4305555555555556;
            }
           } else {
            if (f[17] <= 0.6656807065010071) {
             return 0.9415204678362573;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[16] <= 0.5) {
           if (f[33] <= 5.0) {
            return 1;
           } else {
            if (f[5] <= 0.5) {
             return 0.06481481481481481;
            } else {
             return 1;
            }
           }
          } else {
           if (f[26] <= 0.2916666716337204) {
            if (f[33] <= 27.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[30] <= 365.0) {
             return 0.9428571428571428;
            } else {
             return 0;
            }
           }
          }
         }
        }
       } else {
        if (f[38] <= 0.5) {
         if (f[6] <= 158.5) {
          if (f[6] <= 124.0) {
           // Under f[6] <= 158.5 and above 99.5, f[6] in (99.5, 124.0] returns 0 and (124.0,
           // 158.5] returns 1.
           return 0;
          } else {
           return 1;
          }
         } else {
          if (f[13] <= 82.5) {
           if (f[15] <= 0.6420274376869202) {
            if (f[18] <= 0.4633462131023407) {
             return 0.26666666666666666;
            } else {
             return 0;
            }
           } else {
            if (f[34] <= 1.5) {
             return 0;
            } else {
             return 0.8333333333333334;
            }
           }
          } else {
           if (f[22] <= -526.5) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[13] <= 14.5) {
          if (f[17] <= 0.001331012710579671) {
           return 1;
          } else {
           return 0;
          }
         } else {
          if (f[17] <= 0.0002116377290803939) {
           if (f[17] <= 0.00010784801634144969) {
            if (f[9] <= 0.2291666679084301) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[33] <= 7.5) {
             return 1;
            } else {
             return 0.2857142857142857;
            }
           }
          } else {
           if (f[24] <= 2.5) {
            return 0;
           } else {
            return 0.5;
           }
          }
         }
        }
       }
      }
     }
    } else {
     if (f[36] <= 0.5) {
      if (f[18] <= 0.3519260436296463) {
       if (f[15] <= 0.27408120036125183) {
        if (f[35] <= 9970.5) {
         if (f[10] <= 0.17403846234083176) {
          if (f[29] <= 1.0) {
           if (f[33] <= 8.5) {
            if (f[30] <= 12.5) {
             return 0.4657236126224157;
            } else {
             return 0.10476190476190476;
            }
           } else {
            if (f[18] <= 0.18239127844572067) {
             return 0.25146198830409355;
            } else {
             return 0.40034071550255534;
            }
           }
          } else {
           if (f[9] <= 0.6568627655506134) {
            if (f[18] <= 0.33209967613220215) {
             return 0.19040697674418605;
            } else {
             return 0.7368421052631579;
            }
           } else {
            if (f[33] <= 6.5) {
             return 0;
            } else {
             return 0.9285714285714286;
            }
           }
          }
         } else {
          if (f[13] <= 21.5) {
           if (f[37] <= 0.5) {
            if (f[30] <= 0.5) {
             return 1;
            } else {
             return 0.022727272727272728;
            }
           } else {
            if (f[28] <= 1.5) {
             return 0;
            } else {
             return 0.8571428571428571;
            }
           }
          } else {
           if (f[30] <= 3.0) {
            if (f[33] <= 6.5) {
             return 0.17647058823529413;
            } else {
             return 0.7619047619047619;
            }
           } else {
            if (f[30] <= 9.5) {
             return 0.25301204819277107;
            } else {
             return 0.5215311004784688;
            }
           }
          }
         }
        } else {
         if (f[20] <= 0.0025499999173916876) {
          if (f[33] <= 6.5) {
           if (f[10] <= 0.375) {
            if (f[35] <= 9971.5) {
             return 1;
            } else {
             return 0.16770186335403728;
            }
           } else {
            return 1;
           }
          } else {
           if (f[6] <= 489.5) {
            if (f[15] <= 0.13682999461889267) {
             return 0.4358974358974359;
            } else {
             return 0.9464285714285714;
            }
           } else {
            if (f[31] <= 1.0) {
             return 0.4554759467758444;
            } else {
             return 0.7954545454545454;
            }
           }
          }
         } else {
          if (f[15] <= 0.2049989476799965) {
           if (f[10] <= 0.11050061136484146) {
            if (f[11] <= 0.1944444477558136) {
             return 0.9888888888888889;
            } else {
             return 0.7;
            }
           } else {
            if (f[34] <= 4.5) {
             return 1;
            } else {
             return 0.2857142857142857;
            }
           }
          } else {
           return 0;
          }
         }
        }
       } else {
        if (f[18] <= 0.2809838056564331) {
         if (f[38] <= 0.5) {
          if (f[9] <= 0.07417582720518112) {
           if (f[12] <= 0.30384616553783417) {
            if (f[15] <= 0.28456665575504303) {
             return 0.6923076923076923;
            } else {
             return 0.9908256880733946;
            }
           } else {
            if (f[15] <= 0.3057563453912735) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[9] <= 0.1339285746216774) {
            if (f[24] <= 5.5) {
             return 0.17857142857142858;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 45.0) {
             return 1;
            } else {
             return 0.4634146341463415;
            }
           }
          }
         } else {
          if (f[17] <= 0.0035908722784370184) {
           if (f[17] <= 0.0003474578552413732) {
            if (f[18] <= 0.2102493718266487) {
             return 0.5573770491803278;
            } else {
             return 0.21428571428571427;
            }
           } else {
            if (f[28] <= 6.5) {
             return 0.771551724137931;
            } else {
             return 0.16666666666666666;
            }
           }
          } else {
           if (f[12] <= 0.06363636627793312) {
            if (f[35] <= 4638.5) {
             return 1;
            } else {
             return 0.265625;
            }
           } else {
            if (f[18] <= 0.25896724313497543) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[34] <= 4.5) {
          if (f[35] <= 9926.0) {
           if (f[17] <= 0.0007890989363659173) {
            if (f[29] <= 1.5) {
             return 0.6607142857142857;
            } else {
             return 0.11764705882352941;
            }
           } else {
            if (f[15] <= 0.4186863601207733) {
             return 0.3684210526315789;
            } else {
             return 0;
            }
           }
          } else {
           if (f[13] <= 25.5) {
            if (f[30] <= 0.5) {
             return 0.5;
            } else {
             return 1;
            }
           } else {
            if (f[33] <= 9.5) {
             return 0.21739130434782608;
            } else {
             return 0.75;
            }
           }
          }
         } else {
          if (f[15] <= 0.36667600274086) {
           if (f[38] <= 0.5) {
            return 1;
           } else {
            if (f[13] <= 41.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[33] <= 8.5) {
            if (f[12] <= 0.0625) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[18] <= 0.3404281437397003) {
             return 0.05263157894736842;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[20] <= 0.008249999955296516) {
        if (f[37] <= 0.5) {
         if (f[7] <= 0.5) {
          if (f[15] <= 0.00012982873158762231) {
           if (f[17] <= 6.115156247687992e-05) {
            return 1;
           } else {
            return 0;
           }
          } else {
           if (f[32] <= 10.5) {
            if (f[12] <= 0.07878788188099861) {
             return 1;
            } else {
             return 0.9;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[30] <= 4.5) {
           if (f[8] <= 0.4166666716337204) {
            if (f[35] <= 9527.5) {
             return 0.5060728744939271;
            } else {
             return 0.7043189368770764;
            }
           } else {
            if (f[10] <= 0.08831169083714485) {
             return 0.3076923076923077;
            } else {
             return 0.8984615384615384;
            }
           }
          } else {
           if (f[35] <= 9982.5) {
            if (f[17] <= 0.048222651705145836) {
             return 0.4652567975830816;
            } else {
             return 0.06451612903225806;
            }
           } else {
            if (f[15] <= 0.27462221682071686) {
             return 0.509090909090909;
            } else {
             return 0.7916666666666666;
            }
           }
          }
         }
        } else {
         if (f[33] <= 10.0) {
          if (f[15] <= 6.24219755991362e-05) {
           return 0;
          } else {
           return 1;
          }
         } else {
          if (f[18] <= 0.8865869045257568) {
           if (f[33] <= 11.5) {
            if (f[9] <= 0.04545454680919647) {
             return 0.10638297872340426;
            } else {
             return 0;
            }
           } else {
            if (f[17] <= 0.00022085342061473057) {
             return 0.3;
            } else {
             return 1;
            }
           }
          } else {
           return 1;
          }
         }
        }
       } else {
        if (f[13] <= 52.5) {
         if (f[35] <= 9989.5) {
          if (f[9] <= 0.1180555559694767) {
           if (f[15] <= 0.00012922224414069206) {
            if (f[12] <= 0.029040404595434666) {
             return 0.8421052631578947;
            } else {
             return 0.2857142857142857;
            }
           } else {
            if (f[18] <= 0.9055189192295074) {
             return 0.9550561797752809;
            } else {
             return 0;
            }
           }
          } else {
           if (f[13] <= 26.0) {
            if (f[13] <= 17.5) {
             return 0.6666666666666666;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[18] <= 0.387668251991272) {
           // Under f[18] <= 0.387668251991272, the band (0.371054008603096, 0.387668251991272]
           // returns 0 and lower values return 1.
           if (f[18] <= 0.371054008603096) {
            return 1;
           } else {
            return 0;
           }
          } else {
           if (f[24] <= 1.5) {
            if (f[13] <= 24.5) {
             return 1;
            } else {
             return 0.5;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[1] <= 0.5) {
          if (f[35] <= 4649.5) {
           return 0;
          } else {
           if (f[18] <= 0.7619605660438538) {
            if (f[11] <= 0.14166666939854622) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          }
         } else {
          return 0;
         }
        }
       }
      }
     } else {
      if (f[17] <= 2.4836393095029052e-05) {
       if (f[18] <= 0.336684912443161) {
        if (f[35] <= 8536.5) {
         if (f[30] <= 15.5) {
          if (f[5] <= 0.5) {
           if (f[10] <= 0.75) {
            if (f[18] <= 0.1133699081838131) {
             return 0.23255813953488372;
            } else {
             return 0.038338658146964855;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         } else {
          if (f[18] <= 0.13424286991357803) {
           if (f[13] <= 32.5) {
            if (f[11] <= 0.03333333507180214) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           if (f[8] <= 0.25) {
            if (f[18] <= 0.1559203937649727) {
             return 1;
            } else {
             return 0.16666666666666666;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[13] <= 15.0) {
          if (f[1] <= 0.5) {
           if (f[23] <= 1.5) {
            if (f[11] <= 0.08712121471762657) {
             return 1;
            } else {
             return 0.2222222222222222;
            }
           } else {
            if (f[15] <= 0.0809621550142765) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[33] <= 7.5) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          if (f[18] <= 0.1290784552693367) {
           if (f[10] <= 0.17999999970197678) {
            if (f[20] <= 0.008249999955296516) {
             return 0.08661417322834646;
            } else {
             return 0.75;
            }
           } else {
            if (f[18] <= 0.09810040518641472) {
             return 0.08333333333333333;
            } else {
             return 0.85;
            }
           }
          } else {
           if (f[30] <= 82.0) {
            if (f[35] <= 9233.5) {
             return 0.8571428571428571;
            } else {
             return 0.34220532319391633;
            }
           } else {
            if (f[13] <= 27.5) {
             return 0.14285714285714285;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[14] <= 1.5) {
         if (f[30] <= 21.5) {
          if (f[30] <= 6.0) {
           if (f[13] <= 59.5) {
            if (f[22] <= -1101.5) {
             return 1;
            } else {
             return 0.6016597510373444;
            }
           } else {
            if (f[18] <= 0.7792707979679108) {
             return 1;
            } else {
             return 0.875;
            }
           }
          } else {
           if (f[23] <= 1.5) {
            if (f[9] <= 0.5681818127632141) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[18] <= 0.8025786578655243) {
             return 1;
            } else {
             return 0.6666666666666666;
            }
           }
          }
         } else {
          if (f[30] <= 34.5) {
           if (f[25] <= 0.875) {
            if (f[13] <= 11.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           if (f[13] <= 63.5) {
            return 1;
           } else {
            return 0.3333333333333333;
           }
          }
         }
        } else {
         if (f[9] <= 0.07878788188099861) {
          if (f[11] <= 0.15000000596046448) {
           if (f[13] <= 44.0) {
            if (f[33] <= 18.0) {
             return 0.9180327868852459;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[13] <= 21.5) {
            return 1;
           } else {
            if (f[11] <= 0.40833333134651184) {
             return 0.5;
            } else {
             return 0.07692307692307693;
            }
           }
          }
         } else {
          if (f[35] <= 9701.0) {
           if (f[20] <= 0.007600000128149986) {
            if (f[35] <= 8195.0) {
             return 0.2857142857142857;
            } else {
             return 0.017543859649122806;
            }
           } else {
            return 1;
           }
          } else {
           if (f[13] <= 25.5) {
            if (f[29] <= 1.5) {
             return 0.8888888888888888;
            } else {
             return 1;
            }
           } else {
            if (f[9] <= 0.4423076957464218) {
             return 0.2878787878787879;
            } else {
             return 0.7083333333333334;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[20] <= 0.002299999901879346) {
        if (f[5] <= 0.5) {
         if (f[13] <= 16.5) {
          if (f[18] <= 0.2960851192474365) {
           if (f[12] <= 0.9166666567325592) {
            if (f[34] <= 2.5) {
             return 0.5;
            } else {
             return 0.05303030303030303;
            }
           } else {
            return 1;
           }
          } else {
           if (f[18] <= 0.4001203775405884) {
            if (f[13] <= 7.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[15] <= 8.932280070439447e-05) {
             return 1;
            } else {
             return 0.020833333333333332;
            }
           }
          }
         } else {
          if (f[15] <= 2.97463993774727e-05) {
           return 1;
          } else {
           if (f[12] <= 0.7003205120563507) {
            if (f[30] <= 99.5) {
             return 0.08713410483321987;
            } else {
             return 0.7777777777777778;
            }
           } else {
            if (f[8] <= 0.25) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.6313371658325195) {
          if (f[33] <= 11.5) {
           if (f[1] <= 0.5) {
            if (f[18] <= 0.08879238739609718) {
             return 0;
            } else {
             return 0.9411764705882353;
            }
           } else {
            if (f[30] <= 135.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[22] <= -1096.0) {
            if (f[35] <= 3919.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[30] <= 110.0) {
             return 0.42857142857142855;
            } else {
             return 0.015384615384615385;
            }
           }
          }
         } else {
          return 1;
         }
        }
       } else {
        if (f[18] <= 0.2233818843960762) {
         if (f[17] <= 0.20369112584739923) {
          if (f[10] <= 0.3382352963089943) {
           if (f[18] <= 0.17318233102560043) {
            if (f[13] <= 43.0) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         } else {
          return 1;
         }
        } else {
         if (f[15] <= 0.08907708525657654) {
          if (f[10] <= 0.03125) {
           return 1;
          } else {
           return 0;
          }
         } else {
          if (f[20] <= 0.009850000031292439) {
           if (f[11] <= 0.0669642873108387) {
            return 1;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         }
        }
       }
      }
     }
    }
   }
  }
 } else {
  // Right half of the tree: f[26] is above 0.7638888955116272 on every path below.
  if (f[17] <= 3.8800952779638465e-06) {
   if (f[28] <= 0.5) {
    if (f[22] <= -1151.5) {
     if (f[23] <= 1.5) {
      if (f[6] <= -3.5) {
       // Together with f[6] <= -3.5 above, this branch covers f[6] at or below -14.5. The else
       // covers (-14.5, -3.5].
       if (f[6] <= -14.5) {
        if (f[35] <= 9992.5) {
         if (f[10] <= 0.007575757801532745) {
          if (f[13] <= 10.5) {
           if (f[30] <= 370.0) {
            if (f[18] <= 0.00026819131016964093) {
             return 0.16037735849056603;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 4945.0) {
             return 0.875;
            } else {
             return 0;
            }
           }
          } else {
           if (f[14] <= 2.5) {
            if (f[21] <= -576.5) {
             return 0.5;
            } else {
             return 0.02;
            }
           } else {
            if (f[13] <= 16.5) {
             return 0.21333333333333335;
            } else {
             return 0.07876712328767123;
            }
           }
          }
         } else {
          if (f[6] <= -19.5) {
           if (f[13] <= 134.0) {
            if (f[35] <= 9955.0) {
             return 0;
            } else {
             return 0.07692307692307693;
            }
           } else {
            // Under f[6] <= -19.5, only f[13] in (134.0, 140.0] returns 1. Values at or below
            // 134.0 go to the f[35] test, and values above 140.0 return 0.
            if (f[13] <= 140.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.4166666716337204) {
            return 0;
           } else {
            if (f[6] <= -18.5) {
             return 1;
            } else {
             return 0.2;
            }
           }
          }
         }
        } else {
         if (f[30] <= 470.0) {
          if (f[35] <= 9999.5) {
           if (f[14] <= 2.5) {
            if (f[30] <= 200.0) {
             return 0;
            } else {
             return 0.375;
            }
           } else {
            if (f[30] <= 190.0) {
             return 0.8181818181818182;
            } else {
             return 0;
            }
           }
          } else {
           return 0;
          }
         } else {
          return 1;
         }
        }
       } else {
        if (f[13] <= 10.5) {
         if (f[33] <= 10.5) {
          if (f[10] <= 0.0714285746216774) {
           if (f[35] <= 9872.5) {
            if (f[35] <= 9844.0) {
             return 0.569620253164557;
            } else {
             return 0;
            }
           } else {
            if (f[30] <= 330.0) {
             return 0.881578947368421;
            } else {
             return 0.1111111111111111;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[6] <= -9.5) {
           return 0.3333333333333333;
          } else {
           return 0;
          }
         }
        } else {
         if (f[35] <= 9999.5) {
          if (f[13] <= 17.5) {
           if (f[11] <= 0.04545454680919647) {
            if (f[6] <= -5.5) {
             return 0.2692307692307692;
            } else {
             return 0.6956521739130435;
            }
           } else {
            if (f[30] <= 210.0) {
             return 0.05660377358490566;
            } else {
             return 0.20634920634920634;
            }
           }
          } else {
           if (f[19] <= 0.5) {
            if (f[18] <= 0.0009786531154531986) {
             return 0.1553398058252427;
            } else {
             return 1;
            }
           } else {
            if (f[14] <= 5.5) {
             return 0.050387596899224806;
            } else {
             return 0.42857142857142855;
            }
           }
          }
         } else {
          if (f[14] <= 2.5) {
           return 0;
          } else {
           if (f[19] <= 0.5) {
            if (f[6] <= -10.0) {
             return 0.6;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          }
         }
        }
       }
      } else {
       // The else of the f[6] <= -3.5 test, so f[6] is above -3.5 in this branch.
       if (f[6] <= 8.5) {
        if (f[6] <= 0.5) {
         if (f[13] <= 9.5) {
          if (f[33] <= 10.5) {
           if (f[12] <= 0.2678571492433548) {
            if (f[11] <= 0.1180555559694767) {
             return 0.8181818181818182;
            } else {
             return 0.6984126984126984;
            }
           } else {
            if (f[33] <= 6.0) {
             return 0.6451612903225806;
            } else {
             return 0.2;
            }
           }
          } else {
           if (f[11] <= 0.3636363744735718) {
            return 0;
           } else {
            if (f[11] <= 0.8636363744735718) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[21] <= 0.5) {
           if (f[22] <= -1152.5) {
            if (f[9] <= 0.5) {
             return 0.38181818181818183;
            } else {
             return 0.900523560209424;
            }
           } else {
            if (f[32] <= -18.0) {
             return 0.926829268292683;
            } else {
             return 0.3795620437956204;
            }
           }
          } else {
           if (f[5] <= 0.5) {
            return 1;
           } else {
            if (f[14] <= 2.5) {
             return 0.014925373134328358;
            } else {
             return 0.29411764705882354;
            }
           }
          }
         }
        } else {
         if (f[6] <= 2.5) {
          if (f[9] <= 0.38750000298023224) {
           if (f[6] <= 1.5) {
            if (f[30] <= 495.0) {
             return 0.936087295401403;
            } else {
             return 0.828125;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.9125742039935241;
            } else {
             return 0.8317214700193424;
            }
           }
          } else {
           if (f[33] <= 3.5) {
            if (f[13] <= 6.5) {
             return 0;
            } else {
             return 0.9143576826196473;
            }
           } else {
            if (f[12] <= 0.06458333507180214) {
             return 0.8614232209737828;
            } else {
             return 0.7138643067846607;
            }
           }
          }
         } else {
          if (f[11] <= 0.9128788113594055) {
           if (f[12] <= 0.0446428582072258) {
            if (f[14] <= 3.5) {
             return 0.7879858657243817;
            } else {
             return 0.6694510739856802;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0.8947368421052632;
            } else {
             return 0.66541588492808;
            }
           }
          } else {
           if (f[30] <= 125.0) {
            if (f[18] <= 0.0019091886351816356) {
             return 0.9063745019920318;
            } else {
             return 0;
            }
           } else {
            if (f[21] <= -1152.5) {
             return 1;
            } else {
             return 0.7847358121330724;
            }
           }
          }
         }
        }
       } else {
        if (f[30] <= 0.5) {
         if (f[14] <= 2.5) {
          if (f[33] <= 4.5) {
           if (f[33] <= 3.5) {
            if (f[18] <= 7.001435733400285e-05) {
             return 0.17647058823529413;
            } else {
             return 0.625;
            }
           } else {
            if (f[10] <= 0.011363636702299118) {
             return 0.9054621848739496;
            } else {
             return 0.7278820375335121;
            }
           }
          } else {
           if (f[35] <= 4037.5) {
            if (f[13] <= 3.5) {
             return 0.4166666666666667;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0.9206349206349206;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[11] <= 0.125) {
           if (f[35] <= 9996.5) {
            if (f[13] <= 46.5) {
             return 0.800533689126084;
            } else {
             return 0.5843621399176955;
            }
           } else {
            if (f[35] <= 9999.5) {
             return 0.9479768786127167;
            } else {
             return 0.8409090909090909;
            }
           }
          } else {
           if (f[34] <= 1.5) {
            if (f[9] <= 0.125) {
             return 0.8571428571428571;
            } else {
             return 0.6229508196721312;
            }
           } else {
            if (f[13] <= 14.5) {
             return 0.2556237218813906;
            } else {
             return 0.6802120141342756;
            }
           }
          }
         }
        } else {
         if (f[6] <= 97.5) {
          if (f[11] <= 0.9583333432674408) {
           if (f[6] <= 24.5) {
            if (f[10] <= 0.02301587350666523) {
             return 0.6255536626916525;
            } else {
             return 0.4966634890371783;
            }
           } else {
            if (f[19] <= 0.5) {
             return 0.5349500713266762;
            } else {
             return 0.36586791350087666;
            }
           }
          } else {
           if (f[21] <= -0.5) {
            return 1;
           } else {
            if (f[35] <= 9989.5) {
             return 0.5947136563876652;
            } else {
             return 0.7995226730310262;
            }
           }
          }
         } else {
          if (f[35] <= 9747.0) {
           if (f[32] <= -47.0) {
            if (f[33] <= 4.5) {
             return 0.6503496503496503;
            } else {
             return 1;
            }
           } else {
            // Reached only with f[6] above 97.5. Values up to 636.0 score about 0.198, and larger
            // values score close to 0.
            if (f[6] <= 636.0) {
             return 0.1980952380952381;
            } else {
             return 0.005350194552529183;
            }
           }
          } else {
           if (f[5] <= 0.5) {
            if (f[33] <= 4.5) {
             return 0;
            } else {
             return 0.35714285714285715;
            }
           } else {
            // Reached with f[6] above 97.5. Only f[6] above 6058.0 gets the high score of
            // 0.9769230769230769.
            if (f[6] <= 6058.0) {
             return 0.46120689655172414;
            } else {
             return 0.9769230769230769;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[30] <= 0.5) {
       if (f[33] <= 4.5) {
        if (f[33] <= 3.5) {
         if (f[13] <= 2.0) {
          return 1;
         } else {
          if (f[19] <= 0.5) {
           return 1;
          } else {
           if (f[24] <= 2.5) {
            if (f[13] <= 22.5) {
             return 0.5;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[10] <= 0.75) {
          if (f[24] <= 2.5) {
           if (f[13] <= 68.5) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[22] <= -1153.5) {
            if (f[34] <= 3.0) {
             return 1;
            } else {
             return 0.3333333333333333;
            }
           } else {
            if (f[18] <= 0.011084956116974354) {
             return 0.9923263327948304;
            } else {
             return 0.5;
            }
           }
          }
         } else {
          return 0;
         }
        }
       } else {
        if (f[35] <= 4037.5) {
         if (f[13] <= 8.0) {
          if (f[18] <= 0.00012001098002656363) {
           return 1;
          } else {
           if (f[33] <= 5.5) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          return 0;
         }
        } else {
         if (f[35] <= 9873.0) {
          if (f[33] <= 5.5) {
           if (f[18] <= 0.0016184354899451137) {
            if (f[32] <= 2.0) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           if (f[11] <= 0.1339285746216774) {
            return 1;
           } else {
            if (f[18] <= 0.00010015357111115009) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[10] <= 0.25) {
           if (f[12] <= 0.22500000149011612) {
            if (f[35] <= 9998.5) {
             return 1;
            } else {
             return 0.9523809523809523;
            }
           } else {
            if (f[22] <= -1152.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           return 0;
          }
         }
        }
       }
      } else {
       if (f[5] <= 0.5) {
        if (f[35] <= 9415.0) {
         if (f[22] <= -1152.5) {
          if (f[30] <= 5.5) {
           return 0;
          } else {
           if (f[9] <= 0.0555555559694767) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          if (f[18] <= 0.0005695563304470852) {
           if (f[9] <= 0.9615384638309479) {
            if (f[33] <= 3.5) {
             return 0.06896551724137931;
            } else {
             return 0.004424778761061947;
            }
           } else {
            return 1;
           }
          } else {
           if (f[18] <= 0.0029314319835975766) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[32] <= 2.5) {
          if (f[12] <= 0.1805555559694767) {
           if (f[30] <= 5.5) {
            return 0.5;
           } else {
            return 0;
           }
          } else {
           if (f[35] <= 9974.5) {
            return 1;
           } else {
            return 0;
           }
          }
         } else {
          if (f[12] <= 0.1651785746216774) {
           if (f[14] <= 2.5) {
            return 1;
           } else {
            if (f[33] <= 6.0) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           return 0;
          }
         }
        }
       } else {
        if (f[14] <= 3.5) {
         if (f[6] <= -0.5) {
          if (f[9] <= 0.03333333507180214) {
           if (f[24] <= 5.5) {
            if (f[15] <= 1.7498731494924868e-06) {
             return 0.5670640834575261;
            } else {
             return 0;
            }
           } else {
            if (f[6] <= -89.0) {
             return 0.3333333333333333;
            } else {
             return 0.8842592592592593;
            }
           }
          } else {
           if (f[32] <= 1.5) {
            if (f[11] <= 0.9166666567325592) {
             return 0.3684210526315789;
            } else {
             return 1;
            }
           } else {
            if (f[10] <= 0.3090277761220932) {
             return 0.08571428571428572;
            } else {
             return 0.26744186046511625;
            }
           }
          }
         } else {
          if (f[33] <= 4.5) {
           if (f[33] <= 2.5) {
            if (f[10] <= 0.4375) {
             return 0.9910714285714286;
            } else {
             return 0.9016393442622951;
            }
           } else {
            if (f[15] <= 1.7705068557916093e-06) {
             return 0.8920166128287955;
            } else {
             return 0;
            }
           }
          } else {
           if (f[21] <= -1152.5) {
            if (f[33] <= 7.5) {
             return 1;
            } else {
             return 0.9197080291970803;
            }
           } else {
            if (f[11] <= 0.9198718070983887) {
             return 0.7892551258759408;
            } else {
             return 0.8981366459627329;
            }
           }
          }
         }
        } else {
         if (f[6] <= -4.5) {
          if (f[33] <= 5.5) {
           if (f[6] <= -377.5) {
            return 0;
           } else {
            if (f[31] <= 1.0) {
             return 0.7058823529411765;
            } else {
             return 0.28;
            }
           }
          } else {
           if (f[23] <= 7.5) {
            if (f[35] <= 9988.5) {
             return 0.06779661016949153;
            } else {
             return 0.7142857142857143;
            }
           } else {
            if (f[12] <= 0.6915584355592728) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[32] <= 1.5) {
           if (f[32] <= -71.5) {
            return 1;
           } else {
            if (f[11] <= 0.7207792401313782) {
             return 0.6604651162790698;
            } else {
             return 0.9334719334719335;
            }
           }
          } else {
           if (f[6] <= 5.5) {
            if (f[6] <= 0.5) {
             return 0.625;
            } else {
             return 0.8519522776572668;
            }
           } else {
            if (f[6] <= 14.5) {
             return 0.711764705882353;
            } else {
             return 0.5946547884187082;
            }
           }
          }
         }
        }
       }
      }
     }
    } else {
     if (f[11] <= 0.8944444358348846) {
      if (f[35] <= 7445.5) {
       if (f[6] <= 559.5) {
        if (f[6] <= 0.5) {
         if (f[33] <= 1.5) {
          return 0.5;
         } else {
          if (f[13] <= 38.5) {
           return 0;
          } else {
           if (f[13] <= 39.5) {
            // Under f[13] > 38.5, only the band (38.5, 39.5] returns 1; every other f[13] value in
            // this branch returns 0.
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[33] <= 7.5) {
          if (f[22] <= -1141.5) {
           if (f[11] <= 0.7333333492279053) {
            if (f[33] <= 6.5) {
             return 0.058823529411764705;
            } else {
             return 0.8333333333333334;
            }
           } else {
            return 1;
           }
          } else {
           if (f[6] <= 14.0) {
            return 1;
           } else {
            if (f[29] <= 1.0) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[33] <= 11.5) {
           if (f[10] <= 0.9444444477558136) {
            if (f[6] <= 1.5) {
             return 1;
            } else {
             return 0.04;
            }
           } else {
            return 1;
           }
          } else {
           if (f[22] <= -1129.5) {
            if (f[33] <= 12.5) {
             return 0.8333333333333334;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         }
        }
       } else {
        if (f[13] <= 8.5) {
         if (f[22] <= -492.5) {
          if (f[22] <= -1105.5) {
           return 0;
          } else {
           if (f[24] <= 2.5) {
            if (f[19] <= 0.5) {
             return 0.3;
            } else {
             return 0.031746031746031744;
            }
           } else {
            if (f[13] <= 6.5) {
             return 0;
            } else {
             return 0.875;
            }
           }
          }
         } else {
          if (f[24] <= 3.5) {
           if (f[18] <= 0.00018921880109701306) {
            if (f[33] <= 25.0) {
             return 0.27586206896551724;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        } else {
         if (f[11] <= 0.39444445073604584) {
          if (f[34] <= 2.5) {
           if (f[20] <= 0.4461499862372875) {
            if (f[37] <= 0.5) {
             return 0.02462121212121212;
            } else {
             return 0;
            }
           } else {
            if (f[24] <= 6.5) {
             return 0.625;
            } else {
             return 0;
            }
           }
          } else {
           if (f[22] <= -0.5) {
            if (f[34] <= 3.5) {
             return 0.006097560975609756;
            } else {
             return 0;
            }
           } else {
            if (f[34] <= 11.5) {
             return 0.004;
            } else {
             return 0.1;
            }
           }
          }
         } else {
          if (f[12] <= 0.3500000089406967) {
           if (f[33] <= 9.5) {
            return 0;
           } else {
            if (f[11] <= 0.6357142925262451) {
             return 0;
            } else {
             return 0.5714285714285714;
            }
           }
          } else {
           if (f[0] <= 0.5) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        }
       }
      } else {
       if (f[33] <= 15.5) {
        if (f[22] <= -1116.0) {
         if (f[13] <= 31.5) {
          if (f[35] <= 9999.5) {
           if (f[38] <= 0.5) {
            if (f[33] <= 8.5) {
             return 0.030534351145038167;
            } else {
             return 0.13793103448275862;
            }
           } else {
            if (f[13] <= 15.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[33] <= 7.0) {
            return 0;
           } else {
            if (f[32] <= 4.0) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[6] <= 6.5) {
           if (f[12] <= 0.046536797657608986) {
            if (f[33] <= 5.5) {
             return 1;
            } else {
             return 0.2222222222222222;
            }
           } else {
            if (f[9] <= 0.9444444477558136) {
             return 0.9285714285714286;
            } else {
             return 0;
            }
           }
          } else {
           if (f[14] <= 1.5) {
            if (f[10] <= 0.15000000596046448) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[10] <= 0.03229166753590107) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[34] <= 4.5) {
          if (f[6] <= -23.5) {
           if (f[6] <= -49.0) {
            return 0;
           } else {
            if (f[33] <= 9.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[7] <= 0.5) {
            if (f[6] <= 11.5) {
             return 0.9824561403508771;
            } else {
             return 0.5161290322580645;
            }
           } else {
            if (f[10] <= 0.18333333730697632) {
             return 0.27419354838709675;
            } else {
             return 0.65;
            }
           }
          }
         } else {
          if (f[1] <= 0.5) {
           if (f[33] <= 5.5) {
            if (f[23] <= 2.5) {
             return 0.1111111111111111;
            } else {
             return 0.7142857142857143;
            }
           } else {
            if (f[6] <= 41.5) {
             return 0.4;
            } else {
             return 0;
            }
           }
          } else {
           return 1;
          }
         }
        }
       } else {
        if (f[11] <= 0.15625) {
         return 1;
        } else {
         return 0;
        }
       }
      }
     } else {
      if (f[5] <= 0.5) {
       return 0;
      } else {
       if (f[13] <= 70.0) {
        if (f[12] <= 0.8636363744735718) {
         if (f[12] <= 0.6333333551883698) {
          return 1;
         } else {
          if (f[6] <= 5.0) {
           return 1;
          } else {
           return 0;
          }
         }
        } else {
         if (f[2] <= 0.5) {
          if (f[29] <= 1.5) {
           if (f[13] <= 5.0) {
            return 0.8;
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         } else {
          return 1;
         }
        }
       } else {
        return 0;
       }
      }
     }
    }
   } else {
    if (f[19] <= 0.5) {
     if (f[18] <= 0.000838953914353624) {
      if (f[24] <= 2.5) {
       if (f[1] <= 0.5) {
        if (f[35] <= 9551.5) {
         if (f[18] <= 0.00015655122115276754) {
          if (f[28] <= 1.5) {
           if (f[37] <= 0.5) {
            if (f[36] <= 0.5) {
             return 0.08652569210338135;
            } else {
             return 0.008730901153726224;
            }
           } else {
            if (f[33] <= 2.5) {
             return 0.14035087719298245;
            } else {
             return 0.008103475144148355;
            }
           }
          } else {
           if (f[3] <= 0.5) {
            if (f[33] <= 4.5) {
             return 0.21189092534644613;
            } else {
             return 0.06600588171223179;
            }
           } else {
            if (f[13] <= 9.5) {
             return 0.9555555555555556;
            } else {
             return 0.3482142857142857;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[23] <= 1.5) {
            if (f[34] <= 1.5) {
             return 0.226890756302521;
            } else {
             return 0.11039360393603936;
            }
           } else {
            if (f[32] <= 0.5) {
             return 0.6666666666666666;
            } else {
             return 0.3211340206185567;
            }
           }
          } else {
           if (f[11] <= 0.9375) {
            if (f[10] <= 0.7750000059604645) {
             return 0.022877478393492627;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 9273.5) {
             return 0.1927710843373494;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[34] <= 2.5) {
          if (f[13] <= 13.5) {
           if (f[35] <= 9964.5) {
            if (f[23] <= 1.5) {
             return 0.08643710470836262;
            } else {
             return 0.26411290322580644;
            }
           } else {
            if (f[18] <= 0.00037476948637049645) {
             return 0.2689450222882615;
            } else {
             return 0.6434108527131783;
            }
           }
          } else {
           if (f[37] <= 0.5) {
            if (f[14] <= 0.5) {
             return 0.8781362007168458;
            } else {
             return 0.39170225747406956;
            }
           } else {
            if (f[3] <= 0.5) {
             return 0.14532019704433496;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[28] <= 1.5) {
           if (f[33] <= 6.5) {
            if (f[37] <= 0.5) {
             return 0.16611074049366245;
            } else {
             return 0.08786231884057971;
            }
           } else {
            if (f[12] <= 0.4166666716337204) {
             return 0.03425042111173498;
            } else {
             return 0.47368421052631576;
            }
           }
          } else {
           if (f[33] <= 5.5) {
            if (f[33] <= 2.5) {
             return 0.9545454545454546;
            } else {
             return 0.39820627802690584;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.09077946768060836;
            } else {
             return 0.3076923076923077;
            }
           }
          }
         }
        }
       } else {
        if (f[36] <= 0.5) {
         if (f[28] <= 1.5) {
          if (f[33] <= 2.5) {
           if (f[5] <= 0.5) {
            if (f[34] <= 6.0) {
             return 0.81;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[34] <= 3.5) {
            if (f[11] <= 0.6904762089252472) {
             return 0.4273182957393484;
            } else {
             return 0.9047619047619048;
            }
           } else {
            if (f[2] <= 0.5) {
             return 0.23717948717948717;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[22] <= -1127.0) {
           if (f[22] <= -1152.5) {
            if (f[9] <= 0.4642857164144516) {
             return 0.8993288590604027;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0.8736842105263158;
            } else {
             return 0.6276978417266187;
            }
           }
          } else {
           if (f[22] <= -1051.5) {
            if (f[34] <= 6.5) {
             return 0.06382978723404255;
            } else {
             return 0.6666666666666666;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[29] <= 1.5) {
          if (f[4] <= 0.5) {
           if (f[30] <= 9.0) {
            if (f[20] <= 0.056749999028397724) {
             return 0.0979020979020979;
            } else {
             return 1;
            }
           } else {
            if (f[18] <= 0.00011930977780139074) {
             return 0.64;
            } else {
             return 0;
            }
           }
          } else {
           if (f[12] <= 0.15625) {
            if (f[35] <= 9974.5) {
             return 0.64;
            } else {
             return 0.125;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[35] <= 9998.5) {
           if (f[13] <= 30.5) {
            if (f[12] <= 0.3273809552192688) {
             return 0.3815789473684211;
            } else {
             return 0.8888888888888888;
            }
           } else {
            if (f[30] <= 11.0) {
             return 0;
            } else {
             return 0.4146341463414634;
            }
           }
          } else {
           return 1;
          }
         }
        }
       }
      } else {
       if (f[22] <= -1090.5) {
        if (f[30] <= 0.5) {
         if (f[35] <= 9623.5) {
          if (f[28] <= 3.5) {
           if (f[18] <= 0.00013848646631231532) {
            if (f[33] <= 6.5) {
             return 0.5317460317460317;
            } else {
             return 0.28870292887029286;
            }
           } else {
            if (f[13] <= 6.5) {
             return 0.8547008547008547;
            } else {
             return 0.6289592760180995;
            }
           }
          } else {
           if (f[33] <= 10.5) {
            if (f[18] <= 6.98483790984028e-06) {
             return 0.46808510638297873;
            } else {
             return 0.8448275862068966;
            }
           } else {
            if (f[12] <= 0.3510737717151642) {
             return 0;
            } else {
             return 0.5;
            }
           }
          }
         } else {
          if (f[10] <= 0.625) {
           if (f[22] <= -1127.5) {
            if (f[18] <= 1.2125935882068006e-05) {
             return 0.6907216494845361;
            } else {
             return 0.8851351351351351;
            }
           } else {
            if (f[33] <= 12.0) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           return 0;
          }
         }
        } else {
         if (f[33] <= 7.5) {
          if (f[28] <= 3.5) {
           if (f[35] <= 9666.0) {
            if (f[33] <= 5.5) {
             return 0.6214953271028038;
            } else {
             return 0.27007299270072993;
            }
           } else {
            if (f[12] <= 0.875) {
             return 0.7445141065830722;
            } else {
             return 0;
            }
           }
          } else {
           if (f[20] <= 0.007700000125623774) {
            if (f[35] <= 9248.0) {
             return 0.5142857142857142;
            } else {
             return 0.77;
            }
           } else {
            if (f[10] <= 0.0059523810632526875) {
             return 0.8150346191889218;
            } else {
             return 0.9645669291338582;
            }
           }
          }
         } else {
          if (f[29] <= 1.0) {
           if (f[22] <= -1153.5) {
            // Inside f[22] <= -1153.5, values at or below -1163.5 score about 0.32. The band
            // (-1163.5, -1153.5] scores about 0.62.
            if (f[22] <= -1163.5) {
             return 0.31968810916179335;
            } else {
             return 0.6205882352941177;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.2662619254119688;
            } else {
             return 0.13250517598343686;
            }
           }
          } else {
           if (f[1] <= 0.5) {
            if (f[18] <= 6.084199412725866e-06) {
             return 0.1864406779661017;
            } else {
             return 0.5801526717557252;
            }
           } else {
            if (f[34] <= 15.5) {
             return 0.8802816901408451;
            } else {
             return 0.391304347826087;
            }
           }
          }
         }
        }
       } else {
        if (f[29] <= 2.5) {
         if (f[4] <= 0.5) {
          if (f[30] <= 8.5) {
           if (f[20] <= 4.999999873689376e-05) {
            if (f[10] <= 0.05808080919086933) {
             return 0.05700452912697173;
            } else {
             return 0.01950207468879668;
            }
           } else {
            if (f[23] <= 1.5) {
             return 0;
            } else {
             return 0.4222222222222222;
            }
           }
          } else {
           if (f[0] <= 0.5) {
            if (f[2] <= 0.5) {
             return 0.39880952380952384;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[9] <= 0.625) {
           if (f[33] <= 11.5) {
            if (f[23] <= 2.0) {
             return 0;
            } else {
             return 0.6;
            }
           } else {
            if (f[8] <= 0.36666667461395264) {
             return 0;
            } else {
             return 0.5;
            }
           }
          } else {
           if (f[23] <= 2.0) {
            return 0;
           } else {
            if (f[14] <= 2.5) {
             return 1;
            } else {
             return 0.8333333333333334;
            }
           }
          }
         }
        } else {
         if (f[4] <= 0.5) {
          if (f[35] <= 8514.0) {
           if (f[18] <= 6.307435251073912e-05) {
            if (f[35] <= 7599.0) {
             return 0.0297029702970297;
            } else {
             return 0.14893617021276595;
            }
           } else {
            if (f[18] <= 7.132587415981106e-05) {
             return 0.5833333333333334;
            } else {
             return 0.2;
            }
           }
          } else {
           if (f[13] <= 50.5) {
            if (f[28] <= 2.0) {
             return 0;
            } else {
             return 0.4227129337539432;
            }
           } else {
            if (f[10] <= 0.3095238208770752) {
             return 0.05434782608695652;
            } else {
             return 0.7142857142857143;
            }
           }
          }
         } else {
          if (f[13] <= 53.0) {
           if (f[8] <= 0.5) {
            if (f[18] <= 4.004235233878717e-05) {
             return 0.8194444444444444;
            } else {
             return 0.6009615384615384;
            }
           } else {
            if (f[14] <= 2.5) {
             return 1;
            } else {
             return 0.6666666666666666;
            }
           }
          } else {
           if (f[10] <= 0.04444444552063942) {
            return 1;
           } else {
            if (f[13] <= 68.5) {
             return 0;
            } else {
             return 0.75;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[22] <= -1131.5) {
       if (f[24] <= 1.5) {
        if (f[18] <= 0.061613654717803) {
         if (f[33] <= 6.5) {
          if (f[30] <= 0.5) {
           if (f[33] <= 2.5) {
            if (f[13] <= 3.0) {
             return 0.15;
            } else {
             return 0.8669527896995708;
            }
           } else {
            if (f[35] <= 9929.5) {
             return 0.38258232235701906;
            } else {
             return 0.6878306878306878;
            }
           }
          } else {
           if (f[35] <= 9569.5) {
            if (f[18] <= 0.012548070400953293) {
             return 0.2649425287356322;
            } else {
             return 0.46875;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.5606557377049181;
            } else {
             return 0.40584415584415584;
            }
           }
          }
         } else {
          if (f[13] <= 5.5) {
           if (f[35] <= 9928.5) {
            if (f[18] <= 0.0008472713816445321) {
             return 1;
            } else {
             return 0.07392996108949416;
            }
           } else {
            if (f[11] <= 0.0555555559694767) {
             return 0.22580645161290322;
            } else {
             return 0.37254901960784315;
            }
           }
          } else {
           if (f[35] <= 9545.5) {
            if (f[9] <= 0.6904762089252472) {
             return 0.17852684144818975;
            } else {
             return 0.6904761904761905;
            }
           } else {
            if (f[5] <= 0.5) {
             return 0.5294117647058824;
            } else {
             return 0.8157894736842105;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.4241653382778168) {
          if (f[33] <= 5.5) {
           if (f[18] <= 0.18203359842300415) {
            if (f[18] <= 0.06972125917673111) {
             return 0.92;
            } else {
             return 0.6688;
            }
           } else {
            if (f[8] <= 0.25) {
             return 0.858560794044665;
            } else {
             return 0.4827586206896552;
            }
           }
          } else {
           if (f[13] <= 5.5) {
            if (f[35] <= 9970.0) {
             return 0.19473684210526315;
            } else {
             return 0.6119402985074627;
            }
           } else {
            if (f[35] <= 9549.0) {
             return 0.6104651162790697;
            } else {
             return 0.7757731958762887;
            }
           }
          }
         } else {
          if (f[13] <= 7.5) {
           if (f[18] <= 0.6678272187709808) {
            if (f[18] <= 0.4756481647491455) {
             return 1;
            } else {
             return 0.323943661971831;
            }
           } else {
            if (f[34] <= 2.5) {
             return 0.5166666666666667;
            } else {
             return 0.9285714285714286;
            }
           }
          } else {
           if (f[30] <= 0.5) {
            if (f[33] <= 8.5) {
             return 0.9676840215439856;
            } else {
             return 0.8461538461538461;
            }
           } else {
            if (f[33] <= 2.5) {
             return 0.5;
            } else {
             return 0.8423529411764706;
            }
           }
          }
         }
        }
       } else {
        if (f[18] <= 0.01915709674358368) {
         if (f[33] <= 5.5) {
          if (f[38] <= 0.5) {
           if (f[13] <= 11.5) {
            if (f[4] <= 0.5) {
             return 0.888030888030888;
            } else {
             return 0.25;
            }
           } else {
            if (f[20] <= 0.007600000128149986) {
             return 0.7192982456140351;
            } else {
             return 0.8420085731781997;
            }
           }
          } else {
           if (f[8] <= 0.75) {
            if (f[32] <= -723.5) {
             return 0.918918918918919;
            } else {
             return 0.5506329113924051;
            }
           } else {
            if (f[10] <= 0.1547619104385376) {
             return 0.6;
            } else {
             return 0.05714285714285714;
            }
           }
          }
         } else {
          if (f[1] <= 0.5) {
           if (f[35] <= 9553.5) {
            if (f[24] <= 3.5) {
             return 0.35660980810234544;
            } else {
             return 0.6204081632653061;
            }
           } else {
            if (f[24] <= 2.5) {
             return 0.5997536945812808;
            } else {
             return 0.7347560975609756;
            }
           }
          } else {
           if (f[34] <= 2.5) {
            if (f[35] <= 9928.5) {
             return 0.6510067114093959;
            } else {
             return 0.8584070796460177;
            }
           } else {
            if (f[32] <= -1446.0) {
             return 0;
            } else {
             return 0.912718204488778;
            }
           }
          }
         }
        } else {
         if (f[33] <= 8.5) {
          if (f[18] <= 0.14910724759101868) {
           if (f[37] <= 0.5) {
            if (f[33] <= 5.5) {
             return 0.895001571832757;
            } else {
             return 0.7650367806144526;
            }
           } else {
            if (f[24] <= 4.5) {
             return 0.6510695187165776;
            } else {
             return 0.9171597633136095;
            }
           }
          } else {
           if (f[37] <= 0.5) {
            if (f[13] <= 7.5) {
             return 0.8306878306878307;
            } else {
             return 0.9584169773444221;
            }
           } else {
            if (f[20] <= 0.007600000128149986) {
             return 0.5587044534412956;
            } else {
             return 0.9436936936936937;
            }
           }
          }
         } else {
          if (f[22] <= -1153.5) {
           if (f[4] <= 0.5) {
            if (f[20] <= 0.006000000052154064) {
             return 0.8035714285714286;
            } else {
             return 0.9752066115702479;
            }
           } else {
            if (f[23] <= 5.5) {
             return 0.5116279069767442;
            } else {
             return 0.8;
            }
           }
          } else {
           if (f[35] <= 9219.5) {
            if (f[30] <= 10.5) {
             return 0.47044917257683216;
            } else {
             return 1;
            }
           } else {
            if (f[14] <= 0.5) {
             return 0.5381526104417671;
            } else {
             return 0.7718120805369127;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[18] <= 0.41576406359672546) {
        if (f[4] <= 0.5) {
         if (f[22] <= -1053.5) {
          if (f[24] <= 3.5) {
           if (f[35] <= 9761.5) {
            if (f[22] <= -1102.5) {
             return 0.03870967741935484;
            } else {
             return 0.6923076923076923;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.7894736842105263;
            } else {
             return 0;
            }
           }
          } else {
           if (f[34] <= 2.5) {
            if (f[32] <= 4.5) {
             return 0.875;
            } else {
             return 0.5;
            }
           } else {
            if (f[30] <= 2.5) {
             return 0.3202416918429003;
            } else {
             return 0.5510204081632653;
            }
           }
          }
         } else {
          if (f[29] <= 1.5) {
           if (f[34] <= 2.5) {
            if (f[11] <= 0.09545454755425453) {
             return 0.20144927536231885;
            } else {
             return 0.4069767441860465;
            }
           } else {
            if (f[30] <= 6.0) {
             return 0.09428522977785314;
            } else {
             return 0.41530054644808745;
            }
           }
          } else {
           if (f[35] <= 9994.5) {
            if (f[5] <= 0.5) {
             return 0.3481781376518219;
            } else {
             return 0.7704918032786885;
            }
           } else {
            if (f[33] <= 11.0) {
             return 0.975;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[35] <= 9985.5) {
          if (f[33] <= 4.5) {
           if (f[11] <= 0.875) {
            return 1;
           } else {
            if (f[18] <= 0.03452640678733587) {
             return 0.2857142857142857;
            } else {
             return 1;
            }
           }
          } else {
           if (f[24] <= 1.5) {
            if (f[9] <= 0.10555555671453476) {
             return 0.43636363636363634;
            } else {
             return 0;
            }
           } else {
            if (f[12] <= 0.07745098322629929) {
             return 0.7238805970149254;
            } else {
             return 0.5107913669064749;
            }
           }
          }
         } else {
          if (f[34] <= 3.5) {
           if (f[2] <= 0.5) {
            if (f[18] <= 0.002412328845821321) {
             return 0.6;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 9996.0) {
             return 0;
            } else {
             return 0.75;
            }
           }
          } else {
           if (f[13] <= 21.5) {
            if (f[13] <= 20.5) {
             return 0.9565217391304348;
            } else {
             return 0;
            }
           } else {
            if (f[27] <= 1.5) {
             return 1;
            } else {
             return 0.9166666666666666;
            }
           }
          }
         }
        }
       } else {
        if (f[14] <= 0.5) {
         if (f[18] <= 0.685738205909729) {
          if (f[33] <= 7.5) {
           if (f[32] <= 4.5) {
            if (f[35] <= 9062.0) {
             return 0.8493150684931506;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 17.0) {
             return 0.75;
            } else {
             return 0;
            }
           }
          } else {
           if (f[18] <= 0.6668322086334229) {
            if (f[30] <= 5.5) {
             return 0.5175438596491229;
            } else {
             return 1;
            }
           } else {
            if (f[20] <= 0.006000000052154064) {
             return 0.023255813953488372;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[34] <= 8.5) {
           if (f[12] <= 0.02777777798473835) {
            if (f[10] <= 0.07196969911456108) {
             return 0.5454545454545454;
            } else {
             return 1;
            }
           } else {
            if (f[32] <= 3.5) {
             return 0.9828571428571429;
            } else {
             return 0.8181818181818182;
            }
           }
          } else {
           if (f[36] <= 0.5) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[35] <= 9034.0) {
          if (f[30] <= 3.0) {
           if (f[12] <= 0.013888888992369175) {
            if (f[13] <= 12.5) {
             return 0;
            } else {
             return 0.5284552845528455;
            }
           } else {
            if (f[14] <= 1.5) {
             return 1;
            } else {
             return 0.5238095238095238;
            }
           }
          } else {
           if (f[38] <= 0.5) {
            if (f[30] <= 21.5) {
             return 0.9803921568627451;
            } else {
             return 0.5714285714285714;
            }
           } else {
            return 0.3333333333333333;
           }
          }
         } else {
          if (f[20] <= 0.00765000012688688) {
           if (f[29] <= 1.0) {
            if (f[13] <= 13.5) {
             return 0.6779661016949152;
            } else {
             return 0.1973929236499069;
            }
           } else {
            if (f[13] <= 27.0) {
             return 0.9636363636363636;
            } else {
             return 0.46774193548387094;
            }
           }
          } else {
           if (f[14] <= 2.5) {
            return 1;
           } else {
            if (f[35] <= 9943.5) {
             return 0.7272727272727273;
            } else {
             return 0;
            }
           }
          }
         }
        }
       }
      }
     }
    } else {
     if (f[3] <= 0.5) {
      if (f[22] <= -1153.5) {
       if (f[33] <= 8.5) {
        if (f[1] <= 0.5) {
         // A low f[35] threshold. Only f[35] at or below 732.0 takes this subtree, and the rest go
         // to the f[20] test.
         if (f[35] <= 732.0) {
          if (f[28] <= 4.5) {
           if (f[30] <= 12.5) {
            if (f[33] <= 5.5) {
             return 0.6875;
            } else {
             return 0.3082942097026604;
            }
           } else {
            if (f[12] <= 0.07500000298023224) {
             return 0.35;
            } else {
             return 0.9090909090909091;
            }
           }
          } else {
           if (f[13] <= 39.5) {
            if (f[20] <= 0.00019999999494757503) {
             return 0.5528455284552846;
            } else {
             return 0.9314285714285714;
            }
           } else {
            if (f[33] <= 7.5) {
             return 0.723404255319149;
            } else {
             return 0.2647058823529412;
            }
           }
          }
         } else {
          if (f[20] <= 0.4461499862372875) {
           if (f[22] <= -1196.5) {
            if (f[11] <= 0.2678571492433548) {
             return 0.7866666666666666;
            } else {
             return 0.9743589743589743;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.16666666666666666;
            } else {
             return 1;
            }
           }
          } else {
           if (f[13] <= 87.0) {
            if (f[9] <= 0.0625) {
             return 1;
            } else {
             return 0.972972972972973;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[10] <= 0.4166666716337204) {
          if (f[30] <= 245.0) {
           if (f[20] <= 0.05649999901652336) {
            if (f[34] <= 5.5) {
             return 0.9736842105263158;
            } else {
             return 0.5454545454545454;
            }
           } else {
            return 1;
           }
          } else {
           return 0;
          }
         } else {
          return 0;
         }
        }
       } else {
        if (f[35] <= 8856.5) {
         if (f[4] <= 0.5) {
          if (f[28] <= 5.5) {
           if (f[27] <= 2.5) {
            if (f[38] <= 0.5) {
             return 0.08969315499606609;
            } else {
             return 0.2689655172413793;
            }
           } else {
            if (f[38] <= 0.5) {
             return 0.0038022813688212928;
            } else {
             return 0.75;
            }
           }
          } else {
           if (f[33] <= 12.5) {
            if (f[24] <= 7.5) {
             return 0.2748267898383372;
            } else {
             return 0.4894613583138173;
            }
           } else {
            if (f[28] <= 10.5) {
             return 0.12132024977698483;
            } else {
             return 0.3873015873015873;
            }
           }
          }
         } else {
          if (f[13] <= 70.0) {
           if (f[2] <= 0.5) {
            if (f[30] <= 3.0) {
             return 0.18181818181818182;
            } else {
             return 0.6578947368421053;
            }
           } else {
            if (f[23] <= 26.5) {
             return 0.9484536082474226;
            } else {
             return 0.34782608695652173;
            }
           }
          } else {
           if (f[29] <= 1.5) {
            if (f[5] <= 0.5) {
             return 0.03125;
            } else {
             return 0.8333333333333334;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[2] <= 0.5) {
          if (f[20] <= 0.006000000052154064) {
           if (f[38] <= 0.5) {
            if (f[30] <= 12.0) {
             return 0.391705069124424;
            } else {
             return 0.9629629629629629;
            }
           } else {
            if (f[35] <= 9967.5) {
             return 0.6521739130434783;
            } else {
             return 0.9342105263157895;
            }
           }
          } else {
           if (f[33] <= 12.5) {
            if (f[13] <= 16.5) {
             return 0.6619718309859155;
            } else {
             return 0.9045454545454545;
            }
           } else {
            if (f[13] <= 32.0) {
             return 0.5;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[14] <= 5.5) {
           return 1;
          } else {
           if (f[30] <= 8.0) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        }
       }
      } else {
       if (f[35] <= 9707.5) {
        if (f[28] <= 2.5) {
         if (f[33] <= 4.5) {
          if (f[28] <= 1.5) {
           if (f[1] <= 0.5) {
            if (f[30] <= 0.5) {
             return 0.04490426189005559;
            } else {
             return 0.014148302203735552;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.4178794178794179;
            } else {
             return 0.6054054054054054;
            }
           }
          } else {
           if (f[36] <= 0.5) {
            if (f[35] <= 8919.0) {
             return 0.10818856690658327;
            } else {
             return 0.3646496815286624;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.010021668472372697;
            } else {
             return 0.8181818181818182;
            }
           }
          }
         } else {
          if (f[4] <= 0.5) {
           if (f[9] <= 0.7638888955116272) {
            if (f[35] <= 8845.5) {
             return 0.004351379135453261;
            } else {
             return 0.07759391771019677;
            }
           } else {
            if (f[22] <= -1151.5) {
             return 0.34303534303534305;
            } else {
             return 0.034071550255536626;
            }
           }
          } else {
           if (f[11] <= 0.6333333551883698) {
            if (f[13] <= 14.5) {
             return 0.03382949932341001;
            } else {
             return 0.27079303675048355;
            }
           } else {
            if (f[6] <= 0.5) {
             return 0;
            } else {
             return 0.5870967741935483;
            }
           }
          }
         }
        } else {
         if (f[31] <= 1.0) {
          if (f[33] <= 5.5) {
           if (f[1] <= 0.5) {
            if (f[20] <= 0.007950000115670264) {
             return 0.10084393346379648;
            } else {
             return 0.3701600413009809;
            }
           } else {
            if (f[22] <= -1102.0) {
             return 0.7130044843049327;
            } else {
             return 0.12195121951219512;
            }
           }
          } else {
           if (f[30] <= 0.5) {
            if (f[22] <= -1142.5) {
             return 0.32020012507817386;
            } else {
             return 0.02552512629619782;
            }
           } else {
            if (f[38] <= 0.5) {
             return 0.0317314634653744;
            } else {
             return 0.27483443708609273;
            }
           }
          }
         } else {
          if (f[27] <= 1.5) {
           if (f[30] <= 240.0) {
            if (f[11] <= 0.1339285746216774) {
             return 0.5486725663716814;
            } else {
             return 0.75;
            }
           } else {
            if (f[6] <= -1.5) {
             return 0;
            } else {
             return 0.4807692307692308;
            }
           }
          } else {
           if (f[10] <= 0.05256410501897335) {
            return 0;
           } else {
            if (f[11] <= 0.15555555745959282) {
             return 0.07142857142857142;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[35] <= 9985.5) {
         if (f[32] <= 2.5) {
          if (f[34] <= 2.5) {
           if (f[28] <= 1.5) {
            if (f[33] <= 3.5) {
             return 0.4775510204081633;
            } else {
             return 0.23536165327210104;
            }
           } else {
            if (f[13] <= 9.5) {
             return 0.33935018050541516;
            } else {
             return 0.5539267015706806;
            }
           }
          } else {
           if (f[22] <= -1141.5) {
            if (f[1] <= 0.5) {
             return 0.2071519255184088;
            } else {
             return 0.5975609756097561;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.04416635995583364;
            } else {
             return 0.4444444444444444;
            }
           }
          }
         } else {
          if (f[22] <= -1052.5) {
           if (f[33] <= 8.5) {
            if (f[20] <= 0.007600000128149986) {
             return 0.6423919478981646;
            } else {
             return 0.7791932059447984;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.5310173697270472;
            } else {
             return 0.2164750957854406;
            }
           }
          } else {
           if (f[30] <= 3.0) {
            if (f[34] <= 3.5) {
             return 0.4146341463414634;
            } else {
             return 0.0695142378559464;
            }
           } else {
            if (f[35] <= 9923.5) {
             return 0.22388059701492538;
            } else {
             return 0.6557377049180327;
            }
           }
          }
         }
        } else {
         if (f[36] <= 0.5) {
          if (f[28] <= 2.5) {
           if (f[6] <= 112.0) {
            if (f[30] <= 315.0) {
             return 0.3773006134969325;
            } else {
             return 0.11009174311926606;
            }
           } else {
            if (f[35] <= 9996.5) {
             return 0.5187539732994279;
            } else {
             return 0.7354529094181164;
            }
           }
          } else {
           if (f[33] <= 11.5) {
            if (f[35] <= 9990.5) {
             return 0.6442307692307693;
            } else {
             return 0.8209076175040518;
            }
           } else {
            if (f[23] <= 5.5) {
             return 0.6842105263157895;
            } else {
             return 0.13953488372093023;
            }
           }
          }
         } else {
          if (f[4] <= 0.5) {
           if (f[29] <= 1.0) {
            if (f[11] <= 0.0912698432803154) {
             return 0.2689295039164491;
            } else {
             return 0.07158836689038031;
            }
           } else {
            if (f[35] <= 9990.5) {
             return 0.25;
            } else {
             return 0.6890243902439024;
            }
           }
          } else {
           if (f[9] <= 0.9545454680919647) {
            if (f[9] <= 0.1180555559694767) {
             return 0.7878787878787878;
            } else {
             return 1;
            }
           } else {
            if (f[35] <= 9991.0) {
             return 0;
            } else {
             return 0.8125;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[22] <= -1053.5) {
       if (f[35] <= 9439.5) {
        if (f[20] <= 9.999999747378752e-05) {
         if (f[24] <= 2.5) {
          if (f[10] <= 0.22500000149011612) {
           if (f[24] <= 1.5) {
            if (f[30] <= 14.5) {
             return 0.3118279569892473;
            } else {
             return 1;
            }
           } else {
            if (f[13] <= 13.5) {
             return 0.8940568475452196;
            } else {
             return 0.610126582278481;
            }
           }
          } else {
           if (f[12] <= 0.4166666716337204) {
            if (f[30] <= 11.5) {
             return 0.13157894736842105;
            } else {
             return 0.8333333333333334;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[14] <= 1.5) {
           if (f[36] <= 0.5) {
            if (f[34] <= 6.5) {
             return 0.8106796116504854;
            } else {
             return 0.5523809523809524;
            }
           } else {
            if (f[24] <= 18.5) {
             return 0.21875;
            } else {
             return 1;
            }
           }
          } else {
           if (f[30] <= 7.5) {
            if (f[28] <= 5.5) {
             return 0.36797337278106507;
            } else {
             return 0.6581632653061225;
            }
           } else {
            if (f[32] <= 2.5) {
             return 0.9487179487179487;
            } else {
             return 0.5652173913043478;
            }
           }
          }
         }
        } else {
         if (f[28] <= 5.5) {
          if (f[22] <= -1154.5) {
           if (f[24] <= 4.5) {
            if (f[34] <= 5.5) {
             return 0.047619047619047616;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          } else {
           if (f[14] <= 3.5) {
            if (f[9] <= 0.10000000149011612) {
             return 0.724950884086444;
            } else {
             return 0.912;
            }
           } else {
            if (f[9] <= 0.10000000149011612) {
             return 0.5301724137931034;
            } else {
             return 0.7692307692307693;
            }
           }
          }
         } else {
          if (f[22] <= -1128.0) {
           if (f[28] <= 8.5) {
            if (f[12] <= 0.0773809552192688) {
             return 0.9712643678160919;
            } else {
             return 0.922077922077922;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.46153846153846156;
            } else {
             return 0.8888888888888888;
            }
           }
          } else {
           if (f[13] <= 14.5) {
            return 1;
           } else {
            if (f[13] <= 42.5) {
             return 0;
            } else {
             return 0.5;
            }
           }
          }
         }
        }
       } else {
        if (f[32] <= 2.5) {
         if (f[23] <= 1.5) {
          if (f[13] <= 42.0) {
           return 0;
          } else {
           return 1;
          }
         } else {
          if (f[10] <= 0.4166666716337204) {
           if (f[13] <= 87.5) {
            if (f[30] <= 0.5) {
             return 0.9272727272727272;
            } else {
             return 0.9763860369609856;
            }
           } else {
            if (f[30] <= 5.5) {
             return 0.3333333333333333;
            } else {
             return 0.9166666666666666;
            }
           }
          } else {
           if (f[23] <= 2.5) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[24] <= 3.5) {
          if (f[20] <= 0.38964998722076416) {
           if (f[35] <= 9753.0) {
            if (f[1] <= 0.5) {
             return 0.31343283582089554;
            } else {
             return 1;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.7883817427385892;
            } else {
             return 0.3170731707317073;
            }
           }
          } else {
           if (f[35] <= 9787.5) {
            if (f[14] <= 3.5) {
             return 0.7692307692307693;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 1.5) {
             return 0.8888888888888888;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[36] <= 0.5) {
           if (f[11] <= 0.7321428656578064) {
            if (f[38] <= 0.5) {
             return 0.907258064516129;
            } else {
             return 0.6481481481481481;
            }
           } else {
            if (f[34] <= 5.5) {
             return 0.6666666666666666;
            } else {
             return 0;
            }
           }
          } else {
           if (f[32] <= 6.5) {
            return 1;
           } else {
            if (f[9] <= 0.3125) {
             return 0;
            } else {
             return 0.6363636363636364;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[4] <= 0.5) {
        if (f[32] <= 1.5) {
         if (f[13] <= 34.5) {
          if (f[12] <= 0.1388888917863369) {
           if (f[33] <= 4.5) {
            if (f[14] <= 0.5) {
             return 1;
            } else {
             return 0.375;
            }
           } else {
            if (f[36] <= 0.5) {
             return 0.3333333333333333;
            } else {
             return 0.8666666666666667;
            }
           }
          } else {
           if (f[12] <= 0.8333333432674408) {
            if (f[13] <= 23.0) {
             return 0.2222222222222222;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 2.0) {
             return 0.875;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[13] <= 45.5) {
           if (f[36] <= 0.5) {
            return 0.3333333333333333;
           } else {
            if (f[1] <= 0.5) {
             return 0.07407407407407407;
            } else {
             return 0.5;
            }
           }
          } else {
           return 0;
          }
         }
        } else {
         if (f[30] <= 4.5) {
          if (f[13] <= 11.5) {
           if (f[14] <= 1.5) {
            if (f[34] <= 3.5) {
             return 0.75;
            } else {
             return 0.10952380952380952;
            }
           } else {
            if (f[35] <= 9855.5) {
             return 0.05687203791469194;
            } else {
             return 0.2;
            }
           }
          } else {
           if (f[22] <= -526.5) {
            if (f[35] <= 9630.0) {
             return 0.03240440699935191;
            } else {
             return 0.08841463414634146;
            }
           } else {
            if (f[24] <= 2.5) {
             return 0;
            } else {
             return 0.8;
            }
           }
          }
         } else {
          if (f[30] <= 25.5) {
           if (f[34] <= 16.5) {
            if (f[35] <= 9951.5) {
             return 0.10047846889952153;
            } else {
             return 0.5833333333333334;
            }
           } else {
            if (f[12] <= 0.4375) {
             return 0.5294117647058824;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.02083333395421505) {
            if (f[30] <= 255.0) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          }
         }
        }
       } else {
        if (f[30] <= 61.0) {
         if (f[12] <= 0.2083333395421505) {
          return 1;
         } else {
          if (f[30] <= 3.0) {
           return 0;
          } else {
           if (f[10] <= 0.10000000149011612) {
            return 1;
           } else {
            if (f[5] <= 0.5) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         return 0;
        }
       }
      }
     }
    }
   }
  } else {
   // From here on f[17] is above 3.8800952779638465e-06, the else of the first split in the right
   // half.
   if (f[36] <= 0.5) {
    if (f[18] <= 0.0030286662513390183) {
     if (f[24] <= 1.5) {
      if (f[15] <= 0.0012561709736473858) {
       if (f[1] <= 0.5) {
        if (f[34] <= 1.5) {
         if (f[33] <= 3.5) {
          if (f[30] <= 0.5) {
           if (f[33] <= 2.5) {
            if (f[17] <= 0.0005052289925515652) {
             return 0.9372822299651568;
            } else {
             return 0.7096774193548387;
            }
           } else {
            if (f[19] <= 0.5) {
             return 0.5049019607843137;
            } else {
             return 0.9476190476190476;
            }
           }
          } else {
           if (f[11] <= 0.8333333432674408) {
            if (f[35] <= 9965.5) {
             return 0.13178294573643412;
            } else {
             return 0.5416666666666666;
            }
           } else {
            if (f[29] <= 1.5) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[35] <= 9946.5) {
           if (f[18] <= 0.0003216890763724223) {
            if (f[8] <= 0.25) {
             return 0.15190499752597725;
            } else {
             return 0.41621621621621624;
            }
           } else {
            if (f[11] <= 0.550000011920929) {
             return 0.30293159609120524;
            } else {
             return 0.6875;
            }
           }
          } else {
           if (f[37] <= 0.5) {
            if (f[8] <= 0.25) {
             return 0.4487534626038781;
            } else {
             return 0.7647058823529411;
            }
           } else {
            if (f[8] <= 0.5) {
             return 0.04597701149425287;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[35] <= 9991.5) {
          if (f[9] <= 0.8989899158477783) {
           if (f[33] <= 6.5) {
            if (f[18] <= 0.0005073595966678113) {
             return 0.0973076397430641;
            } else {
             return 0.25364963503649635;
            }
           } else {
            if (f[35] <= 9892.5) {
             return 0.03182957393483709;
            } else {
             return 0.1357409713574097;
            }
           }
          } else {
           if (f[32] <= 1.5) {
            if (f[20] <= 0.007600000128149986) {
             return 0.21397379912663755;
            } else {
             return 0.6216216216216216;
            }
           } else {
            if (f[10] <= 0.22500000149011612) {
             return 0.2857142857142857;
            } else {
             return 0.6744186046511628;
            }
           }
          }
         } else {
          if (f[32] <= 1.5) {
           if (f[33] <= 3.5) {
            if (f[22] <= -1102.0) {
             return 0.5714285714285714;
            } else {
             return 0.9230769230769231;
            }
           } else {
            if (f[31] <= 2.5) {
             return 0.17938931297709923;
            } else {
             return 0.3826086956521739;
            }
           }
          } else {
           if (f[30] <= 165.0) {
            if (f[34] <= 5.5) {
             return 0.6119402985074627;
            } else {
             return 0.08333333333333333;
            }
           } else {
            if (f[17] <= 0.0016617912042420357) {
             return 0.9615384615384616;
            } else {
             return 0;
            }
           }
          }
         }
        }
       } else {
        if (f[35] <= 9991.5) {
         if (f[6] <= 23.5) {
          if (f[15] <= 0.0011236309655942023) {
           if (f[39] <= 0.5) {
            if (f[14] <= 5.5) {
             return 0.1518987341772152;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[17] <= 0.00026218092534691095) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[33] <= 6.5) {
            if (f[13] <= 10.5) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[35] <= 5680.0) {
           if (f[34] <= 4.5) {
            if (f[33] <= 2.5) {
             return 0.8181818181818182;
            } else {
             return 0.41374045801526715;
            }
           } else {
            if (f[4] <= 0.5) {
             return 0.13043478260869565;
            } else {
             return 0.6129032258064516;
            }
           }
          } else {
           if (f[6] <= 28.5) {
            return 1;
           } else {
            if (f[35] <= 9395.5) {
             return 0.16494845360824742;
            } else {
             return 0.3695054945054945;
            }
           }
          }
         }
        } else {
         if (f[10] <= 0.6875) {
          if (f[33] <= 2.5) {
           if (f[30] <= 0.5) {
            return 0;
           } else {
            if (f[14] <= 1.0) {
             return 0;
            } else {
             return 0.9516129032258065;
            }
           }
          } else {
           if (f[20] <= 0.007600000128149986) {
            if (f[32] <= 1.5) {
             return 0.5421052631578948;
            } else {
             return 0.9375;
            }
           } else {
            if (f[34] <= 6.5) {
             return 0.17543859649122806;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[31] <= 1.5) {
           return 0;
          } else {
           return 1;
          }
         }
        }
       }
      } else {
       if (f[3] <= 0.5) {
        if (f[15] <= 0.008962611202150583) {
         if (f[35] <= 9958.5) {
          if (f[20] <= 9.999999747378752e-05) {
           if (f[38] <= 0.5) {
            if (f[10] <= 0.5416666567325592) {
             return 0.37765634486945965;
            } else {
             return 0.9090909090909091;
            }
           } else {
            if (f[17] <= 4.490619903663173e-05) {
             return 0;
            } else {
             return 0.2804232804232804;
            }
           }
          } else {
           if (f[17] <= 3.333756649226416e-05) {
            if (f[15] <= 0.0030110813677310944) {
             return 0.6;
            } else {
             return 0.9473684210526315;
            }
           } else {
            if (f[15] <= 0.003272268222644925) {
             return 0.27722772277227725;
            } else {
             return 0.6979166666666666;
            }
           }
          }
         } else {
          if (f[35] <= 9994.5) {
           if (f[34] <= 1.5) {
            if (f[18] <= 0.0022279395489022136) {
             return 0.5185185185185185;
            } else {
             return 0.9545454545454546;
            }
           } else {
            if (f[33] <= 2.5) {
             return 1;
            } else {
             return 0.38578680203045684;
            }
           }
          } else {
           if (f[19] <= 0.5) {
            if (f[17] <= 0.024022584781050682) {
             return 0.5125448028673835;
            } else {
             return 0.7704918032786885;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.6301369863013698;
            } else {
             return 0.8809523809523809;
            }
           }
          }
         }
        } else {
         if (f[35] <= 9989.5) {
          if (f[17] <= 0.0004924630047753453) {
           if (f[17] <= 4.402353988552932e-05) {
            if (f[30] <= 0.5) {
             return 0.2;
            } else {
             return 0.5894736842105263;
            }
           } else {
            if (f[18] <= 0.0015102336765266955) {
             return 0.6652136006974717;
            } else {
             return 0.42528735632183906;
            }
           }
          } else {
           if (f[22] <= -1151.5) {
            if (f[13] <= 24.5) {
             return 0.7172717271727173;
            } else {
             return 0.8420413122721749;
            }
           } else {
            if (f[6] <= 809.0) {
             return 0.7538461538461538;
            } else {
             return 0.3013698630136986;
            }
           }
          }
         } else {
          if (f[34] <= 9.5) {
           if (f[15] <= 0.3049771636724472) {
            if (f[15] <= 0.29695238173007965) {
             return 0.7384169884169884;
            } else {
             return 0.21428571428571427;
            }
           } else {
            if (f[22] <= -1027.0) {
             return 0.9406175771971497;
            } else {
             return 0;
            }
           }
          } else {
           if (f[15] <= 0.07794997282326221) {
            return 0;
           } else {
            if (f[18] <= 3.462730774117517e-05) {
             return 0.25;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[10] <= 0.2678571492433548) {
         if (f[34] <= 4.5) {
          if (f[30] <= 0.5) {
           if (f[12] <= 0.8333333432674408) {
            if (f[17] <= 0.40855494141578674) {
             return 0.3188405797101449;
            } else {
             return 0.6354166666666666;
            }
           } else {
            if (f[34] <= 2.5) {
             return 0.08064516129032258;
            } else {
             return 0.2222222222222222;
            }
           }
          } else {
           if (f[22] <= -1103.0) {
            if (f[13] <= 25.5) {
             return 0.08310626702997276;
            } else {
             return 0.22321428571428573;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[14] <= 4.5) {
           if (f[15] <= 0.43039317429065704) {
            if (f[30] <= 5.5) {
             return 0.38095238095238093;
            } else {
             return 0.6190476190476191;
            }
           } else {
            if (f[34] <= 8.5) {
             return 0.5746268656716418;
            } else {
             return 0.8266666666666667;
            }
           }
          } else {
           if (f[17] <= 0.8708721399307251) {
            if (f[10] <= 0.16025641560554504) {
             return 0.15;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[18] <= 0.0004114227194804698) {
          if (f[8] <= 0.5) {
           if (f[20] <= 0.007600000128149986) {
            if (f[34] <= 5.5) {
             return 0.24025974025974026;
            } else {
             return 0.5;
            }
           } else {
            if (f[30] <= 5.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[10] <= 0.45000000298023224) {
            return 1;
           } else {
            if (f[18] <= 1.1305917155368661e-05) {
             return 0.375;
            } else {
             return 0;
            }
           }
          }
         } else {
          return 1;
         }
        }
       }
      }
     } else {
      if (f[33] <= 5.5) {
       if (f[6] <= 0.5) {
        if (f[6] <= -18.5) {
         if (f[33] <= 4.5) {
          if (f[22] <= -1127.5) {
           if (f[15] <= 0.00016122940724017099) {
            if (f[2] <= 0.5) {
             return 0.05714285714285714;
            } else {
             return 1;
            }
           } else {
            if (f[17] <= 0.0005760080530308187) {
             return 0.3620689655172414;
            } else {
             return 0.9;
            }
           }
          } else {
           if (f[6] <= -96.5) {
            return 1;
           } else {
            if (f[15] <= 0.06207651751174126) {
             return 0;
            } else {
             return 0.6666666666666666;
            }
           }
          }
         } else {
          if (f[6] <= -23.5) {
           if (f[10] <= 0.45000000298023224) {
            if (f[35] <= 9991.5) {
             return 0.014814814814814815;
            } else {
             return 0.2727272727272727;
            }
           } else {
            return 1;
           }
          } else {
           if (f[13] <= 12.0) {
            return 0;
           } else {
            if (f[13] <= 45.0) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[24] <= 2.5) {
          if (f[13] <= 13.5) {
           if (f[31] <= 2.5) {
            if (f[17] <= 0.000723104050848633) {
             return 0.07692307692307693;
            } else {
             return 0.8;
            }
           } else {
            if (f[17] <= 0.0004939965583616868) {
             return 0.5617977528089888;
            } else {
             return 1;
            }
           }
          } else {
           if (f[30] <= 255.0) {
            if (f[31] <= 1.0) {
             return 0.5609756097560976;
            } else {
             return 0.12690355329949238;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.39344262295081966;
            } else {
             return 0.7857142857142857;
            }
           }
          }
         } else {
          if (f[28] <= 1.5) {
           if (f[10] <= 0.875) {
            if (f[12] <= 0.550000011920929) {
             return 0.7676470588235295;
            } else {
             return 0.3333333333333333;
            }
           } else {
            return 0;
           }
          } else {
           if (f[18] <= 0.00048294762382283807) {
            if (f[14] <= 2.5) {
             return 0.11428571428571428;
            } else {
             return 0.6;
            }
           } else {
            return 1;
           }
          }
         }
        }
       } else {
        if (f[22] <= -1063.5) {
         if (f[15] <= 0.0010615885257720947) {
          if (f[37] <= 0.5) {
           if (f[6] <= 4.5) {
            if (f[24] <= 2.5) {
             return 0.860009789525208;
            } else {
             return 0.9367881548974943;
            }
           } else {
            if (f[5] <= 0.5) {
             return 0.8381958417169685;
            } else {
             return 0.659943792362374;
            }
           }
          } else {
           if (f[18] <= 4.685143039750983e-06) {
            if (f[13] <= 21.5) {
             return 0.8773584905660378;
            } else {
             return 0.5458715596330275;
            }
           } else {
            if (f[24] <= 2.5) {
             return 0.3402843601895735;
            } else {
             return 0.5286173633440514;
            }
           }
          }
         } else {
          if (f[37] <= 0.5) {
           if (f[38] <= 0.5) {
            if (f[11] <= 0.550000011920929) {
             return 0.9390946502057613;
            } else {
             return 0.8594470046082949;
            }
           } else {
            if (f[18] <= 3.7318326576496474e-05) {
             return 0.8909090909090909;
            } else {
             return 0.6631578947368421;
            }
           }
          } else {
           if (f[13] <= 15.5) {
            if (f[15] <= 0.8320884108543396) {
             return 0.9113122171945701;
            } else {
             return 0.36363636363636365;
            }
           } else {
            if (f[20] <= 0.007950000115670264) {
             return 0.5042444821731749;
            } else {
             return 0.84;
            }
           }
          }
         }
        } else {
         if (f[6] <= 779.0) {
          if (f[35] <= 9963.0) {
           if (f[12] <= 0.38750000298023224) {
            if (f[11] <= 0.10000000149011612) {
             return 0.6245210727969349;
            } else {
             return 0.43902439024390244;
            }
           } else {
            if (f[10] <= 0.75) {
             return 0.8373983739837398;
            } else {
             return 0;
            }
           }
          } else {
           if (f[30] <= 150.0) {
            if (f[10] <= 0.42499999701976776) {
             return 0.9791666666666666;
            } else {
             return 0.6;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.8275862068965517;
            } else {
             return 0.5897435897435898;
            }
           }
          }
         } else {
          if (f[12] <= 0.02500000037252903) {
           if (f[34] <= 5.5) {
            if (f[17] <= 0.000238231077673845) {
             return 0.18404907975460122;
            } else {
             return 0.49166666666666664;
            }
           } else {
            if (f[34] <= 15.5) {
             return 0.06741573033707865;
            } else {
             return 0.5555555555555556;
            }
           }
          } else {
           if (f[17] <= 1.1413007996452507e-05) {
            return 1;
           } else {
            if (f[17] <= 0.014267008751630783) {
             return 0.06940874035989718;
            } else {
             return 0.5;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[22] <= -1151.5) {
        if (f[24] <= 2.5) {
         if (f[17] <= 0.000323268337524496) {
          if (f[35] <= 9987.5) {
           if (f[6] <= 29.5) {
            if (f[28] <= 1.0) {
             return 0.5405994550408719;
            } else {
             return 0.17307692307692307;
            }
           } else {
            if (f[15] <= 0.0011434596381150186) {
             return 0.2128829536527887;
            } else {
             return 0.5894308943089431;
            }
           }
          } else {
           if (f[35] <= 9994.5) {
            if (f[6] <= 2.5) {
             return 0.8;
            } else {
             return 0.496;
            }
           } else {
            if (f[35] <= 9999.5) {
             return 0.6893667861409797;
            } else {
             return 0.8070953436807096;
            }
           }
          }
         } else {
          if (f[37] <= 0.5) {
           if (f[15] <= 0.0013840996543876827) {
            if (f[13] <= 6.5) {
             return 0.7671232876712328;
            } else {
             return 0.5530753968253969;
            }
           } else {
            if (f[27] <= 1.5) {
             return 0.8672199170124482;
            } else {
             return 0;
            }
           }
          } else {
           if (f[15] <= 0.00276247167494148) {
            if (f[13] <= 16.5) {
             return 0.03508771929824561;
            } else {
             return 0.4;
            }
           } else {
            if (f[10] <= 0.7142857164144516) {
             return 0.896551724137931;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[33] <= 8.5) {
          if (f[28] <= 3.5) {
           if (f[17] <= 0.0003736244689207524) {
            if (f[14] <= 3.5) {
             return 0.7278502173186225;
            } else {
             return 0.5618081180811808;
            }
           } else {
            if (f[6] <= -1.5) {
             return 0.5277777777777778;
            } else {
             return 0.8610201216658867;
            }
           }
          } else {
           if (f[6] <= 908.5) {
            if (f[6] <= 319.5) {
             return 0.7471264367816092;
            } else {
             return 0.2;
            }
           } else {
            if (f[38] <= 0.5) {
             return 0.9229547259729944;
            } else {
             return 0.6878172588832487;
            }
           }
          }
         } else {
          if (f[37] <= 0.5) {
           if (f[17] <= 3.225347427360248e-05) {
            if (f[24] <= 9.5) {
             return 0.3974358974358974;
            } else {
             return 0.9420289855072463;
            }
           } else {
            if (f[30] <= 0.5) {
             return 0.8773424190800682;
            } else {
             return 0.678082191780822;
            }
           }
          } else {
           if (f[24] <= 6.5) {
            if (f[35] <= 9986.5) {
             return 0.24442379182156135;
            } else {
             return 0.4978540772532189;
            }
           } else {
            if (f[23] <= 7.5) {
             return 0.5583756345177665;
            } else {
             return 0.8284518828451883;
            }
           }
          }
         }
        }
       } else {
        if (f[4] <= 0.5) {
         if (f[15] <= 0.016074265353381634) {
          if (f[20] <= 0.006000000052154064) {
           if (f[34] <= 3.5) {
            if (f[35] <= 9988.5) {
             return 0.11989100817438691;
            } else {
             return 0.6428571428571429;
            }
           } else {
            if (f[15] <= 2.173378197767306e-05) {
             return 0.19444444444444445;
            } else {
             return 0.026344676180021953;
            }
           }
          } else {
           if (f[23] <= 2.5) {
            if (f[35] <= 9987.5) {
             return 0;
            } else {
             return 0.35714285714285715;
            }
           } else {
            if (f[15] <= 4.6491113607771695e-05) {
             return 0.05714285714285714;
            } else {
             return 0.6610169491525424;
            }
           }
          }
         } else {
          if (f[18] <= 9.00462873687502e-06) {
           if (f[17] <= 0.20591776072978973) {
            if (f[17] <= 5.281035373627674e-05) {
             return 0.11764705882352941;
            } else {
             return 0.6825396825396826;
            }
           } else {
            if (f[12] <= 0.5384615398943424) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[9] <= 0.05000000074505806) {
            if (f[18] <= 0.0009578492899890989) {
             return 0.05102040816326531;
            } else {
             return 0.6;
            }
           } else {
            if (f[9] <= 0.35384616255760193) {
             return 1;
            } else {
             return 0.13333333333333333;
            }
           }
          }
         }
        } else {
         if (f[35] <= 9576.0) {
          if (f[28] <= 2.5) {
           if (f[15] <= 0.000690864835632965) {
            if (f[2] <= 0.5) {
             return 0.14121037463976946;
            } else {
             return 1;
            }
           } else {
            if (f[9] <= 0.02083333395421505) {
             return 0.6307692307692307;
            } else {
             return 0.1794871794871795;
            }
           }
          } else {
           if (f[12] <= 0.12132352963089943) {
            if (f[13] <= 8.5) {
             return 0.125;
            } else {
             return 0.7;
            }
           } else {
            if (f[34] <= 5.5) {
             return 0.7215189873417721;
            } else {
             return 0.34108527131782945;
            }
           }
          }
         } else {
          if (f[15] <= 0.0016625207499600947) {
           if (f[35] <= 9987.5) {
            if (f[14] <= 2.5) {
             return 0.42401500938086306;
            } else {
             return 0.640625;
            }
           } else {
            if (f[6] <= 74.5) {
             return 0.6127320954907162;
            } else {
             return 0.816;
            }
           }
          } else {
           if (f[34] <= 18.5) {
            if (f[12] <= 0.06904762238264084) {
             return 0.8821656050955414;
            } else {
             return 0.7315068493150685;
            }
           } else {
            if (f[32] <= 10.5) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      }
     }
    } else {
     if (f[22] <= -1053.5) {
      if (f[28] <= 1.5) {
       if (f[15] <= 0.06358109042048454) {
        if (f[18] <= 0.03908729739487171) {
         if (f[17] <= 0.00012224608508404344) {
          if (f[31] <= 2.5) {
           if (f[33] <= 8.5) {
            if (f[35] <= 9317.5) {
             return 0.38451935081148564;
            } else {
             return 0.5130434782608696;
            }
           } else {
            if (f[34] <= 9.5) {
             return 0.1592920353982301;
            } else {
             return 1;
            }
           }
          } else {
           if (f[10] <= 0.5222222357988358) {
            if (f[13] <= 23.0) {
             return 0.6190476190476191;
            } else {
             return 1;
            }
           } else {
            if (f[15] <= 0.012873491446953267) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[1] <= 0.5) {
           if (f[33] <= 6.5) {
            if (f[38] <= 0.5) {
             return 0.6185792349726776;
            } else {
             return 0.42462311557788945;
            }
           } else {
            if (f[35] <= 9961.5) {
             return 0.3464788732394366;
            } else {
             return 0.5872093023255814;
            }
           }
          } else {
           if (f[13] <= 8.5) {
            if (f[15] <= 0.0052687558345496655) {
             return 0.4305239179954442;
            } else {
             return 0.7362637362637363;
            }
           } else {
            if (f[20] <= 0.4461499862372875) {
             return 0.8059914407988588;
            } else {
             return 0.5185185185185185;
            }
           }
          }
         }
        } else {
         if (f[33] <= 2.5) {
          if (f[30] <= 0.5) {
           if (f[22] <= -1152.5) {
            return 0;
           } else {
            if (f[15] <= 0.007507372880354524) {
             return 0.9281437125748503;
            } else {
             return 0.9893992932862191;
            }
           }
          } else {
           if (f[8] <= 0.5) {
            if (f[14] <= 2.5) {
             return 0.7666666666666667;
            } else {
             return 0.25806451612903225;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[18] <= 0.18693796545267105) {
           if (f[32] <= 1.5) {
            if (f[34] <= 1.5) {
             return 0.6063829787234043;
            } else {
             return 0.7303719008264463;
            }
           } else {
            if (f[13] <= 57.5) {
             return 0.47368421052631576;
            } else {
             return 0.7945205479452054;
            }
           }
          } else {
           if (f[13] <= 6.5) {
            if (f[33] <= 5.5) {
             return 0.9;
            } else {
             return 0.5353846153846153;
            }
           } else {
            if (f[32] <= 1.5) {
             return 0.922645739910314;
            } else {
             return 0.7074468085106383;
            }
           }
          }
         }
        }
       } else {
        if (f[18] <= 0.281902015209198) {
         if (f[30] <= 0.5) {
          if (f[13] <= 7.5) {
           if (f[35] <= 9971.5) {
            if (f[35] <= 8917.0) {
             return 0.7340720221606648;
            } else {
             return 0.5541795665634675;
            }
           } else {
            if (f[18] <= 0.10324299708008766) {
             return 0.7411167512690355;
            } else {
             return 0.9349593495934959;
            }
           }
          } else {
           if (f[13] <= 21.5) {
            if (f[14] <= 5.5) {
             return 0.9284046692607004;
            } else {
             return 0;
            }
           } else {
            if (f[33] <= 5.5) {
             return 0.85553772070626;
            } else {
             return 0.7065217391304348;
            }
           }
          }
         } else {
          if (f[35] <= 9476.5) {
           if (f[15] <= 0.18120130896568298) {
            if (f[13] <= 21.5) {
             return 0.3952569169960474;
            } else {
             return 0.6438746438746439;
            }
           } else {
            if (f[33] <= 1.5) {
             return 0.3225806451612903;
            } else {
             return 0.7319819819819819;
            }
           }
          } else {
           if (f[15] <= 0.23541486263275146) {
            if (f[15] <= 0.10073821991682053) {
             return 0.8115501519756839;
            } else {
             return 0.664167916041979;
            }
           } else {
            if (f[18] <= 0.28130538761615753) {
             return 0.8428805237315876;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.7173239290714264) {
          if (f[13] <= 7.5) {
           if (f[35] <= 9807.0) {
            if (f[18] <= 0.3530069589614868) {
             return 0.8421052631578947;
            } else {
             return 0.575;
            }
           } else {
            if (f[17] <= 0.08505982905626297) {
             return 0.8552631578947368;
            } else {
             return 0.2;
            }
           }
          } else {
           if (f[14] <= 1.5) {
            if (f[17] <= 0.7813014090061188) {
             return 0.9728729963008631;
            } else {
             return 0.42857142857142855;
            }
           } else {
            if (f[12] <= 0.01666666753590107) {
             return 0.9082719082719083;
            } else {
             return 0.8031088082901554;
            }
           }
          }
         } else {
          if (f[13] <= 7.5) {
           if (f[17] <= 0.0190690653398633) {
            if (f[17] <= 0.0023049808805808425) {
             return 0.7142857142857143;
            } else {
             return 1;
            }
           } else {
            if (f[1] <= 0.5) {
             return 0.631578947368421;
            } else {
             return 0;
            }
           }
          } else {
           if (f[31] <= 2.5) {
            if (f[10] <= 0.36342592537403107) {
             return 0.9890829694323144;
            } else {
             return 0.7878787878787878;
            }
           } else {
            return 0;
           }
          }
         }
        }
       }
      } else {
       if (f[13] <= 13.5) {
        if (f[17] <= 0.0001260954959434457) {
         if (f[17] <= 6.0966633100179024e-05) {
          if (f[33] <= 5.5) {
           if (f[35] <= 9827.5) {
            if (f[17] <= 5.813118514197413e-05) {
             return 0.9680511182108626;
            } else {
             return 0.7619047619047619;
            }
           } else {
            if (f[18] <= 0.007552940398454666) {
             return 0.23529411764705882;
            } else {
             return 0.8352941176470589;
            }
           }
          } else {
           if (f[28] <= 4.5) {
            if (f[35] <= 9757.5) {
             return 0.30927835051546393;
            } else {
             return 0.8444444444444444;
            }
           } else {
            if (f[27] <= 1.5) {
             return 1;
            } else {
             return 0.7857142857142857;
            }
           }
          }
         } else {
          if (f[15] <= 6.029289397702087e-05) {
           return 0;
          } else {
           if (f[22] <= -1178.0) {
            if (f[30] <= 5.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[33] <= 6.5) {
             return 0.8958810068649885;
            } else {
             return 0.7877906976744186;
            }
           }
          }
         }
        } else {
         if (f[13] <= 8.5) {
          if (f[23] <= 3.5) {
           if (f[13] <= 3.5) {
            if (f[33] <= 10.5) {
             return 0.9835164835164835;
            } else {
             return 0;
            }
           } else {
            if (f[35] <= 9895.5) {
             return 0.8313645621181263;
            } else {
             return 0.9178217821782179;
            }
           }
          } else {
           if (f[14] <= 0.5) {
            if (f[18] <= 0.0031757019460201263) {
             return 0.4;
            } else {
             return 0.980225988700565;
            }
           } else {
            if (f[15] <= 0.01543356105685234) {
             return 0.9882525697503671;
            } else {
             return 0.9991408934707904;
            }
           }
          }
         } else {
          if (f[30] <= 0.5) {
           if (f[15] <= 0.00018072177772410214) {
            if (f[11] <= 0.18333333730697632) {
             return 1;
            } else {
             return 0.5428571428571428;
            }
           } else {
            if (f[33] <= 8.5) {
             return 0.9787187039764359;
            } else {
             return 0.8;
            }
           }
          } else {
           if (f[14] <= 2.5) {
            if (f[12] <= 0.30000001192092896) {
             return 0.9116883116883117;
            } else {
             return 0.6756756756756757;
            }
           } else {
            if (f[30] <= 5.5) {
             return 0.631578947368421;
            } else {
             return 0.9183673469387755;
            }
           }
          }
         }
        }
       } else {
        if (f[33] <= 8.5) {
         if (f[15] <= 0.054900553077459335) {
          if (f[38] <= 0.5) {
           if (f[33] <= 3.5) {
            if (f[35] <= 9999.5) {
             return 0.9747267759562842;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.9157256378084484;
            } else {
             return 0.556593201344789;
            }
           }
          } else {
           if (f[35] <= 9836.5) {
            if (f[4] <= 0.5) {
             return 0.6292559899117276;
            } else {
             return 0.33663366336633666;
            }
           } else {
            if (f[6] <= 17.0) {
             return 0.21428571428571427;
            } else {
             return 0.7779578606158833;
            }
           }
          }
         } else {
          if (f[20] <= 0.06409999914467335) {
           if (f[18] <= 0.12960641831159592) {
            if (f[30] <= 0.5) {
             return 0.9345758843666794;
            } else {
             return 0.7574944071588366;
            }
           } else {
            if (f[37] <= 0.5) {
             return 0.9450532953010059;
            } else {
             return 0.5489443378119002;
            }
           }
          } else {
           if (f[10] <= 0.32380953431129456) {
            if (f[33] <= 7.5) {
             return 0.9596222728752849;
            } else {
             return 0.7727272727272727;
            }
           } else {
            if (f[18] <= 0.15510088205337524) {
             return 0.5;
            } else {
             return 0.9655172413793104;
            }
           }
          }
         }
        } else {
         if (f[15] <= 0.3345329463481903) {
          if (f[10] <= 0.20791245996952057) {
           if (f[22] <= -1153.5) {
            if (f[6] <= 426.5) {
             return 0.3582089552238806;
            } else {
             return 0.7474747474747475;
            }
           } else {
            if (f[22] <= -1152.5) {
             return 0.35269709543568467;
            } else {
             return 0.6729986431478969;
            }
           }
          } else {
           if (f[15] <= 0.2866622507572174) {
            if (f[34] <= 13.5) {
             return 0.915;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[9] <= 0.5300000011920929) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[17] <= 0.23898960649967194) {
           if (f[22] <= -1578.5) {
            return 0;
           } else {
            if (f[30] <= 135.0) {
             return 0.859375;
            } else {
             return 0.9797979797979798;
            }
           }
          } else {
           if (f[10] <= 0.20944742113351822) {
            if (f[33] <= 9.5) {
             return 0;
            } else {
             return 0.9411764705882353;
            }
           } else {
            return 0;
           }
          }
         }
        }
       }
      }
     } else {
      // Values of f[6] up to 7058.0 go here, and larger values go to the subtree that starts with
      // the f[34] test.
      if (f[6] <= 7058.0) {
       if (f[12] <= 0.25833334028720856) {
        if (f[33] <= 10.5) {
         if (f[15] <= 0.17555292695760727) {
          if (f[35] <= 9957.0) {
           if (f[9] <= 0.0555555559694767) {
            if (f[34] <= 16.5) {
             return 0.7676767676767676;
            } else {
             return 0.15789473684210525;
            }
           } else {
            if (f[9] <= 0.2361111119389534) {
             return 0.21568627450980393;
            } else {
             return 0.6702702702702703;
            }
           }
          } else {
           if (f[15] <= 0.1367766484618187) {
            if (f[10] <= 0.38750000298023224) {
             return 0.8895966029723992;
            } else {
             return 0.6481481481481481;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[11] <= 0.1339285746216774) {
           if (f[15] <= 0.9292706549167633) {
            if (f[13] <= 126.5) {
             return 0.9576271186440678;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           if (f[11] <= 0.18333333730697632) {
            if (f[14] <= 1.5) {
             return 1;
            } else {
             return 0.2571428571428571;
            }
           } else {
            if (f[0] <= 0.5) {
             return 0.9726027397260274;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[35] <= 9367.5) {
          return 0;
         } else {
          return 1;
         }
        }
       } else {
        if (f[35] <= 9996.5) {
         if (f[17] <= 0.0009085676865652204) {
          if (f[13] <= 17.0) {
           if (f[14] <= 1.5) {
            if (f[15] <= 0.2569427862763405) {
             return 0.09090909090909091;
            } else {
             return 1;
            }
           } else {
            if (f[18] <= 0.004794403212144971) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[10] <= 0.75) {
            if (f[30] <= 255.0) {
             return 0.32;
            } else {
             return 0.08284023668639054;
            }
           } else {
            if (f[6] <= 93.0) {
             return 1;
            } else {
             return 0.34782608695652173;
            }
           }
          }
         } else {
          if (f[18] <= 0.009895652066916227) {
           if (f[9] <= 0.7142857164144516) {
            if (f[17] <= 0.010721228085458279) {
             return 0;
            } else {
             return 0.42105263157894735;
            }
           } else {
            if (f[30] <= 230.0) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.1339285746216774) {
            if (f[30] <= 125.0) {
             return 0;
            } else {
             return 0.6490066225165563;
            }
           } else {
            if (f[12] <= 0.3541666716337204) {
             return 0.7083333333333334;
            } else {
             return 0.9811320754716981;
            }
           }
          }
         }
        } else {
         if (f[15] <= 0.6488377451896667) {
          if (f[34] <= 12.5) {
           if (f[18] <= 0.009160667192190886) {
            if (f[15] <= 0.0025921680498868227) {
             return 0;
            } else {
             return 0.9375;
            }
           } else {
            if (f[17] <= 0.4046638309955597) {
             return 1;
            } else {
             return 0.8571428571428571;
            }
           }
          } else {
           return 0;
          }
         } else {
          if (f[35] <= 9997.5) {
           // Within f[35] > 9996.5, the band (9996.5, 9997.5] always returns 1. Values above
           // 9997.5 depend on f[32] and f[6].
           return 1;
          } else {
           if (f[32] <= 4.0) {
            if (f[6] <= 25.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 0.6;
           }
          }
         }
        }
       }
      } else {
       if (f[34] <= 2.5) {
        if (f[15] <= 0.06778940930962563) {
         if (f[22] <= -1014.5) {
          if (f[33] <= 9.5) {
           if (f[23] <= 2.5) {
            if (f[13] <= 21.5) {
             return 0.24666666666666667;
            } else {
             return 0.6388888888888888;
            }
           } else {
            if (f[23] <= 6.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[10] <= 0.027651515789330006) {
            if (f[13] <= 14.0) {
             return 0;
            } else {
             return 0.9333333333333333;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[28] <= 1.5) {
           return 0;
          } else {
           if (f[17] <= 0.000481817769468762) {
            return 0;
           } else {
            return 1;
           }
          }
         }
        } else {
         if (f[35] <= 9870.0) {
          if (f[17] <= 0.10740593820810318) {
           if (f[14] <= 4.5) {
            if (f[22] <= -1052.5) {
             return 0.34285714285714286;
            } else {
             return 0.746031746031746;
            }
           } else {
            if (f[13] <= 67.0) {
             return 0.09090909090909091;
            } else {
             return 0.6666666666666666;
            }
           }
          } else {
           if (f[14] <= 3.5) {
            if (f[28] <= 6.5) {
             return 0.20588235294117646;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 8.5) {
             return 1;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[3] <= 0.5) {
           if (f[1] <= 0.5) {
            if (f[22] <= -390.5) {
             return 0.9545454545454546;
            } else {
             return 0;
            }
           } else {
            if (f[11] <= 0.6000000014901161) {
             return 0.7272727272727273;
            } else {
             return 0;
            }
           }
          } else {
           if (f[17] <= 0.10286210849881172) {
            if (f[18] <= 0.005693834973499179) {
             return 0;
            } else {
             return 0.9;
            }
           } else {
            return 0;
           }
          }
         }
        }
       } else {
        if (f[33] <= 7.5) {
         if (f[13] <= 10.5) {
          if (f[15] <= 0.21652855724096298) {
           if (f[17] <= 0.06686046533286572) {
            if (f[33] <= 3.5) {
             return 0.24561403508771928;
            } else {
             return 0.05572755417956656;
            }
           } else {
            return 1;
           }
          } else {
           if (f[11] <= 0.0714285746216774) {
            if (f[15] <= 0.3994220942258835) {
             return 0;
            } else {
             return 1;
            }
           } else {
            if (f[18] <= 0.5156173855066299) {
             return 0.3333333333333333;
            } else {
             return 0.9193548387096774;
            }
           }
          }
         } else {
          if (f[18] <= 0.42771442234516144) {
           if (f[15] <= 0.2757229655981064) {
            if (f[18] <= 0.007152252830564976) {
             return 0.08695652173913043;
            } else {
             return 0.23306233062330622;
            }
           } else {
            if (f[18] <= 0.22605223208665848) {
             return 0.8571428571428571;
            } else {
             return 0.23076923076923078;
            }
           }
          } else {
           if (f[34] <= 15.0) {
            if (f[1] <= 0.5) {
             return 0.6243386243386243;
            } else {
             return 0.32142857142857145;
            }
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[33] <= 9.5) {
          if (f[17] <= 0.0017971014603972435) {
           if (f[12] <= 0.75) {
            if (f[17] <= 2.0837406282225857e-05) {
             return 1;
            } else {
             return 0.027292576419213975;
            }
           } else {
            return 1;
           }
          } else {
           if (f[35] <= 4904.0) {
            if (f[18] <= 0.07937102438881993) {
             return 0.45454545454545453;
            } else {
             return 1;
            }
           } else {
            if (f[18] <= 0.03129622805863619) {
             return 0;
            } else {
             return 0.3;
            }
           }
          }
         } else {
          if (f[11] <= 0.03846153989434242) {
           if (f[33] <= 12.0) {
            if (f[18] <= 0.32283274829387665) {
             return 0;
            } else {
             return 1;
            }
           } else {
            return 1;
           }
          } else {
           if (f[10] <= 0.1943181874230504) {
            if (f[34] <= 6.5) {
             return 0.6538461538461539;
            } else {
             return 0.9375;
            }
           } else {
            return 0;
           }
          }
         }
        }
       }
      }
     }
    }
   } else {
    if (f[4] <= 0.5) {
     if (f[22] <= -1101.5) {
      if (f[18] <= 0.017025407403707504) {
       if (f[20] <= 0.009850000031292439) {
        if (f[5] <= 0.5) {
         if (f[10] <= 0.4555555582046509) {
          if (f[22] <= -1154.5) {
           if (f[28] <= 29.0) {
            if (f[3] <= 0.5) {
             return 0.4878048780487805;
            } else {
             return 0.8636363636363636;
            }
           } else {
            if (f[18] <= 1.2809673535230104e-05) {
             return 1;
            } else {
             return 0.047619047619047616;
            }
           }
          } else {
           if (f[28] <= 1.5) {
            if (f[35] <= 9999.5) {
             return 0.12439418416801293;
            } else {
             return 1;
            }
           } else {
            if (f[22] <= -1102.5) {
             return 0.28205128205128205;
            } else {
             return 0.1328125;
            }
           }
          }
         } else {
          if (f[13] <= 18.5) {
           return 0;
          } else {
           if (f[34] <= 5.5) {
            if (f[14] <= 4.5) {
             return 0.7777777777777778;
            } else {
             return 0;
            }
           } else {
            if (f[30] <= 13.5) {
             return 0.09090909090909091;
            } else {
             return 0.8571428571428571;
            }
           }
          }
         }
        } else {
         if (f[30] <= 60.0) {
          if (f[18] <= 0.007412204809952527) {
           if (f[13] <= 31.0) {
            return 0;
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         } else {
          if (f[32] <= 1.5) {
           if (f[35] <= 9997.5) {
            return 0;
           } else {
            return 1;
           }
          } else {
           return 1;
          }
         }
        }
       } else {
        if (f[1] <= 0.5) {
         if (f[12] <= 0.23284313827753067) {
          return 1;
         } else {
          return 0;
         }
        } else {
         if (f[13] <= 48.0) {
          return 0;
         } else {
          return 1;
         }
        }
       }
      } else {
       if (f[22] <= -1151.0) {
        if (f[15] <= 0.1183893270790577) {
         if (f[12] <= 0.32407407462596893) {
          if (f[14] <= 1.5) {
           if (f[17] <= 0.00016112792218336836) {
            return 0.42857142857142855;
           } else {
            if (f[13] <= 36.5) {
             return 0.8387096774193549;
            } else {
             return 1;
            }
           }
          } else {
           if (f[34] <= 3.0) {
            if (f[18] <= 0.18723638355731964) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[15] <= 0.0005151026998646557) {
             return 0.6923076923076923;
            } else {
             return 0;
            }
           }
          }
         } else {
          if (f[33] <= 6.5) {
           if (f[28] <= 3.5) {
            if (f[15] <= 0.034943753853440285) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 0;
           }
          } else {
           return 0;
          }
         }
        } else {
         if (f[13] <= 37.5) {
          if (f[24] <= 15.5) {
           if (f[14] <= 1.5) {
            if (f[13] <= 15.5) {
             return 0.9333333333333333;
            } else {
             return 1;
            }
           } else {
            if (f[32] <= 3.5) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           if (f[10] <= 0.07631579041481018) {
            if (f[28] <= 24.5) {
             return 0.2962962962962963;
            } else {
             return 1;
            }
           } else {
            if (f[24] <= 19.5) {
             return 0.5;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[22] <= -1228.0) {
           if (f[17] <= 0.0002408827203908004) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[12] <= 0.8088235259056091) {
            if (f[8] <= 0.875) {
             return 1;
            } else {
             return 0.6;
            }
           } else {
            return 0;
           }
          }
         }
        }
       } else {
        if (f[10] <= 0.11834733933210373) {
         if (f[30] <= 3.0) {
          if (f[15] <= 0.030419468879699707) {
           if (f[20] <= 0.007600000128149986) {
            if (f[23] <= 3.5) {
             return 0.5;
            } else {
             return 0;
            }
           } else {
            if (f[34] <= 15.5) {
             return 0;
            } else {
             return 1;
            }
           }
          } else {
           if (f[18] <= 0.026191290467977524) {
            if (f[35] <= 4991.0) {
             return 1;
            } else {
             return 0.7142857142857143;
            }
           } else {
            if (f[13] <= 40.0) {
             return 0.15037593984962405;
            } else {
             return 0.3283582089552239;
            }
           }
          }
         } else {
          if (f[29] <= 1.5) {
           if (f[33] <= 11.5) {
            if (f[30] <= 150.0) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[34] <= 5.0) {
             return 0.8571428571428571;
            } else {
             return 0;
            }
           }
          } else {
           if (f[23] <= 8.5) {
            if (f[12] <= 0.2152777761220932) {
             return 0.09090909090909091;
            } else {
             return 0.5555555555555556;
            }
           } else {
            if (f[24] <= 18.5) {
             return 0.9285714285714286;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[14] <= 2.5) {
          if (f[35] <= 9400.5) {
           if (f[18] <= 0.7675222158432007) {
            if (f[17] <= 0.0001878438051789999) {
             return 0.7272727272727273;
            } else {
             return 0.08333333333333333;
            }
           } else {
            if (f[28] <= 9.0) {
             return 0;
            } else {
             return 0.16666666666666666;
            }
           }
          } else {
           if (f[18] <= 0.0952539574354887) {
            if (f[17] <= 0.00025214350534952246) {
             return 1;
            } else {
             return 0.16666666666666666;
            }
           } else {
            if (f[10] <= 0.2888889014720917) {
             return 1;
            } else {
             return 0.8666666666666667;
            }
           }
          }
         } else {
          if (f[35] <= 9217.5) {
           if (f[8] <= 0.25) {
            return 0;
           } else {
            if (f[12] <= 0.02083333395421505) {
             return 1;
            } else {
             return 0.5;
            }
           }
          } else {
           if (f[23] <= 13.0) {
            return 0;
           } else {
            if (f[29] <= 1.5) {
             return 0.2;
            } else {
             return 0;
            }
           }
          }
         }
        }
       }
      }
     } else {
      if (f[20] <= 0.06409999914467335) {
       if (f[14] <= 0.5) {
        if (f[5] <= 0.5) {
         if (f[12] <= 0.1180555559694767) {
          if (f[34] <= 2.5) {
           if (f[11] <= 0.1339285746216774) {
            if (f[17] <= 0.8146190345287323) {
             return 0.14583333333333334;
            } else {
             return 0.5882352941176471;
            }
           } else {
            if (f[13] <= 3.0) {
             return 0;
            } else {
             return 0.9166666666666666;
            }
           }
          } else {
           if (f[1] <= 0.5) {
            if (f[35] <= 9999.5) {
             return 0.05102040816326531;
            } else {
             return 0.5;
            }
           } else {
            if (f[17] <= 0.0007779593288432807) {
             return 0.252;
            } else {
             return 0.06443298969072164;
            }
           }
          }
         } else {
          if (f[18] <= 0.013507580384612083) {
           if (f[11] <= 0.3541666716337204) {
            if (f[11] <= 0.2678571492433548) {
             return 0.215311004784689;
            } else {
             return 0.4827586206896552;
            }
           } else {
            if (f[33] <= 10.5) {
             return 0.058823529411764705;
            } else {
             return 0.5;
            }
           }
          } else {
           if (f[33] <= 6.5) {
            if (f[33] <= 4.5) {
             return 0.7788461538461539;
            } else {
             return 0.5476190476190477;
            }
           } else {
            if (f[35] <= 9998.5) {
             return 0.11818181818181818;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[17] <= 0.0072496950160712) {
          return 1;
         } else {
          return 0;
         }
        }
       } else {
        if (f[30] <= 48.5) {
         if (f[33] <= 3.5) {
          if (f[18] <= 0.007504135137423873) {
           if (f[35] <= 9901.5) {
            if (f[23] <= 1.5) {
             return 0.05350553505535055;
            } else {
             return 0.18705035971223022;
            }
           } else {
            if (f[30] <= 9.0) {
             return 0.25877192982456143;
            } else {
             return 0.9333333333333333;
            }
           }
          } else {
           if (f[34] <= 2.5) {
            if (f[14] <= 8.5) {
             return 0.851063829787234;
            } else {
             return 0;
            }
           } else {
            if (f[14] <= 2.5) {
             return 0.55;
            } else {
             return 0.23255813953488372;
            }
           }
          }
         } else {
          if (f[32] <= -572.0) {
           return 1;
          } else {
           if (f[29] <= 2.5) {
            if (f[30] <= 9.5) {
             return 0.02403500974392287;
            } else {
             return 0.1593186372745491;
            }
           } else {
            if (f[21] <= -501.0) {
             return 0.5;
            } else {
             return 0.0732573350775556;
            }
           }
          }
         }
        } else {
         if (f[15] <= 0.00043631214066408575) {
          if (f[30] <= 285.0) {
           if (f[12] <= 0.03125) {
            if (f[10] <= 0.2291666716337204) {
             return 0.7906976744186046;
            } else {
             return 0;
            }
           } else {
            if (f[17] <= 0.014048100332729518) {
             return 0.11428571428571428;
            } else {
             return 1;
            }
           }
          } else {
           if (f[18] <= 3.826766806014348e-05) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[15] <= 0.04934260994195938) {
           if (f[12] <= 0.5678571462631226) {
            if (f[34] <= 3.5) {
             return 0.43478260869565216;
            } else {
             return 0.8767123287671232;
            }
           } else {
            if (f[15] <= 0.0008404558466281742) {
             return 0.875;
            } else {
             return 0;
            }
           }
          } else {
           if (f[13] <= 14.5) {
            return 0;
           } else {
            if (f[28] <= 3.5) {
             return 0.9152542372881356;
            } else {
             return 1;
            }
           }
          }
         }
        }
       }
      } else {
       if (f[18] <= 0.8384316563606262) {
        if (f[13] <= 24.5) {
         if (f[33] <= 6.0) {
          return 0;
         } else {
          if (f[10] <= 0.02777777798473835) {
           if (f[13] <= 15.5) {
            if (f[35] <= 9985.0) {
             return 0.14285714285714285;
            } else {
             return 1;
            }
           } else {
            if (f[28] <= 3.5) {
             return 0.9727891156462585;
            } else {
             return 0.875;
            }
           }
          } else {
           if (f[18] <= 0.07040555938147008) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[15] <= 0.6782391667366028) {
          if (f[34] <= 2.5) {
           if (f[18] <= 0.7297804355621338) {
            if (f[24] <= 1.5) {
             return 0.6923076923076923;
            } else {
             return 1;
            }
           } else {
            return 0;
           }
          } else {
           if (f[35] <= 9993.0) {
            if (f[15] <= 0.0001529123037471436) {
             return 0.7142857142857143;
            } else {
             return 0.14285714285714285;
            }
           } else {
            if (f[18] <= 0.006914604688063264) {
             return 1;
            } else {
             return 0.25;
            }
           }
          }
         } else {
          return 1;
         }
        }
       } else {
        if (f[15] <= 0.8210493326187134) {
         // Inside f[18] above 0.8384316563606262, only f[15] in (0.8114206492900848,
         // 0.8210493326187134] returns 1. Values on either side return 0.
         if (f[15] <= 0.8114206492900848) {
          return 0;
         } else {
          return 1;
         }
        } else {
         return 0;
        }
       }
      }
     }
    } else {
     if (f[34] <= 2.5) {
      if (f[33] <= 15.5) {
       if (f[15] <= 0.0020015291520394385) {
        if (f[14] <= 0.5) {
         if (f[33] <= 8.0) {
          if (f[6] <= 2.0) {
           return 0.25;
          } else {
           return 1;
          }
         } else {
          if (f[15] <= 5.915118981647538e-05) {
           return 1;
          } else {
           if (f[35] <= 9997.5) {
            return 0;
           } else {
            // Under f[35] > 9997.5, the band (9997.5, 9999.0] returns 0.25 and values above 9999.0
            // return 0.
            if (f[35] <= 9999.0) {
             return 0.25;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[18] <= 0.6242215782403946) {
          if (f[7] <= 0.5) {
           if (f[11] <= 0.5) {
            return 1;
           } else {
            if (f[12] <= 0.39204545319080353) {
             return 0;
            } else {
             return 0.13636363636363635;
            }
           }
          } else {
           if (f[35] <= 9998.0) {
            if (f[30] <= 245.0) {
             return 0.17857142857142858;
            } else {
             return 0.6666666666666666;
            }
           } else {
            if (f[33] <= 8.5) {
             return 0;
            } else {
             return 0.8823529411764706;
            }
           }
          }
         } else {
          return 1;
         }
        }
       } else {
        if (f[5] <= 0.5) {
         if (f[17] <= 0.0002993529196828604) {
          if (f[30] <= 15.5) {
           if (f[29] <= 1.5) {
            if (f[15] <= 0.19702471792697906) {
             return 0.5882352941176471;
            } else {
             return 0.9142857142857143;
            }
           } else {
            if (f[35] <= 4669.0) {
             return 0.875;
            } else {
             return 0.3125;
            }
           }
          } else {
           return 1;
          }
         } else {
          if (f[22] <= -1052.5) {
           if (f[3] <= 0.5) {
            if (f[32] <= 3.5) {
             return 0.08333333333333333;
            } else {
             return 1;
            }
           } else {
            if (f[32] <= 5.0) {
             return 0.6354166666666666;
            } else {
             return 0;
            }
           }
          } else {
           if (f[15] <= 0.016704711131751537) {
            if (f[14] <= 0.5) {
             return 1;
            } else {
             return 0.2;
            }
           } else {
            if (f[15] <= 0.7331609725952148) {
             return 0.125;
            } else {
             return 1;
            }
           }
          }
         }
        } else {
         if (f[12] <= 0.6515151560306549) {
          if (f[35] <= 9996.5) {
           return 1;
          } else {
           if (f[32] <= 2.5) {
            if (f[30] <= 3.0) {
             return 0;
            } else {
             return 0.9333333333333333;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[28] <= 6.5) {
           return 0;
          } else {
           return 1;
          }
         }
        }
       }
      } else {
       if (f[15] <= 0.014194715302437544) {
        if (f[15] <= 0.00025959596678148955) {
         if (f[33] <= 36.0) {
          if (f[32] <= 3.0) {
           return 1;
          } else {
           return 0;
          }
         } else {
          return 0;
         }
        } else {
         if (f[10] <= 0.04722222313284874) {
          return 0;
         } else {
          if (f[10] <= 0.13856960088014603) {
           return 1;
          } else {
           return 0;
          }
         }
        }
       } else {
        if (f[13] <= 53.5) {
         if (f[17] <= 0.8837409615516663) {
          if (f[23] <= 35.5) {
           if (f[22] <= -1102.5) {
            if (f[18] <= 0.6025535464286804) {
             return 0.9824561403508771;
            } else {
             return 0.5;
            }
           } else {
            return 0;
           }
          } else {
           return 0;
          }
         } else {
          return 0;
         }
        } else {
         if (f[11] <= 0.575367659330368) {
          if (f[18] <= 0.5562441051006317) {
           if (f[12] <= 0.14181286841630936) {
            if (f[9] <= 0.3639705926179886) {
             return 0.2;
            } else {
             return 0.9090909090909091;
            }
           } else {
            return 0;
           }
          } else {
           return 1;
          }
         } else {
          if (f[12] <= 0.6599999964237213) {
           // In the right half f[26] is already above 0.7638888955116272. So f[26] in
           // (0.7638888955116272, 0.9000000059604645] returns 0 and higher values return 1.
           if (f[26] <= 0.9000000059604645) {
            return 0;
           } else {
            return 1;
           }
          } else {
           return 0;
          }
         }
        }
       }
      }
     } else {
      if (f[30] <= 48.0) {
       if (f[5] <= 0.5) {
        if (f[14] <= 0.5) {
         if (f[22] <= -1052.5) {
          if (f[17] <= 0.0014360962086357176) {
           if (f[10] <= 0.4821428507566452) {
            if (f[13] <= 6.0) {
             return 1;
            } else {
             return 0.14285714285714285;
            }
           } else {
            return 1;
           }
          } else {
           if (f[24] <= 11.0) {
            if (f[17] <= 0.020424836315214634) {
             return 1;
            } else {
             return 0.8333333333333334;
            }
           } else {
            return 0;
           }
          }
         } else {
          if (f[15] <= 0.00010520189971430227) {
           return 1;
          } else {
           if (f[33] <= 6.5) {
            if (f[17] <= 0.009444444673135877) {
             return 0.19230769230769232;
            } else {
             return 1;
            }
           } else {
            if (f[17] <= 0.00016906946257222444) {
             return 0.16666666666666666;
            } else {
             return 0;
            }
           }
          }
         }
        } else {
         if (f[17] <= 7.205999509096728e-06) {
          if (f[12] <= 0.3011363670229912) {
           return 0;
          } else {
           return 1;
          }
         } else {
          if (f[15] <= 0.509069174528122) {
           if (f[20] <= 0.05649999901652336) {
            if (f[22] <= -1151.5) {
             return 0.4;
            } else {
             return 0.11256117455138662;
            }
           } else {
            return 1;
           }
          } else {
           if (f[11] <= 0.22647059336304665) {
            if (f[34] <= 10.5) {
             return 0.9523809523809523;
            } else {
             return 0;
            }
           } else {
            if (f[30] <= 35.0) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         }
        }
       } else {
        if (f[33] <= 13.5) {
         if (f[14] <= 3.5) {
          if (f[30] <= 5.5) {
           if (f[3] <= 0.5) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[6] <= 4.0) {
            if (f[17] <= 0.0032114713394548744) {
             return 1;
            } else {
             return 0;
            }
           } else {
            return 1;
           }
          }
         } else {
          if (f[13] <= 25.0) {
           return 0;
          } else {
           if (f[15] <= 0.15059964323882014) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[1] <= 0.5) {
          return 0;
         } else {
          return 1;
         }
        }
       }
      } else {
       if (f[6] <= 911.5) {
        if (f[17] <= 0.007588291773572564) {
         if (f[12] <= 0.22500000149011612) {
          if (f[13] <= 8.5) {
           return 0;
          } else {
           if (f[22] <= -1077.5) {
            return 0;
           } else {
            return 1;
           }
          }
         } else {
          if (f[15] <= 0.0038430680288001895) {
           if (f[17] <= 3.0632295420218725e-05) {
            if (f[28] <= 8.5) {
             return 1;
            } else {
             return 0;
            }
           } else {
            if (f[27] <= 2.5) {
             return 0.1457286432160804;
            } else {
             return 0.875;
            }
           }
          } else {
           if (f[34] <= 10.5) {
            return 1;
           } else {
            return 0;
           }
          }
         }
        } else {
         if (f[18] <= 2.3521883122157305e-05) {
          if (f[22] <= -1077.0) {
           return 1;
          } else {
           return 0;
          }
         } else {
          if (f[8] <= 0.5) {
           return 1;
          } else {
           if (f[28] <= 3.5) {
            return 0.5;
           } else {
            return 1;
           }
          }
         }
        }
       } else {
        if (f[5] <= 0.5) {
         if (f[18] <= 0.0003051654566661455) {
          if (f[33] <= 11.5) {
           return 0;
          } else {
           return 1;
          }
         } else {
          return 1;
         }
        } else {
         if (f[33] <= 6.5) {
          if (f[35] <= 9819.5) {
           if (f[12] <= 0.0416666679084301) {
            return 0;
           } else {
            return 1;
           }
          } else {
           if (f[14] <= 2.5) {
            if (f[12] <= 0.361111119389534) {
             return 0.8;
            } else {
             return 0.2727272727272727;
            }
           } else {
            if (f[18] <= 0.3094191737473011) {
             return 0;
            } else {
             return 1;
            }
           }
          }
         } else {
          if (f[35] <= 9982.5) {
           if (f[13] <= 51.0) {
            if (f[11] <= 0.8636363744735718) {
             return 0.9761904761904762;
            } else {
             return 0.631578947368421;
            }
           } else {
            if (f[18] <= 0.001146973307186272) {
             return 1;
            } else {
             return 0;
            }
           }
          } else {
           return 1;
          }
         }
        }
       }
      }
     }
    }
   }
  }
 }
 }
}
