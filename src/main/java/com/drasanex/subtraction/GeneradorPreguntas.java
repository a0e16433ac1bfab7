/*
 * Builds lists of multiple-choice arithmetic questions for ten difficulty sub-levels, with one
 * generator each for addition, subtraction, and mixed add/subtract chains. Each generator maps
 * sub_nivel_id to number ranges, then keeps drawing random operands until it holds cuantas
 * distinct question texts, checking each new text against the ones already produced. For every
 * accepted question it computes the answer and builds wrong options from the operands or from
 * values near the answer. It picks three wrong options, adds the answer, and shuffles the four.
 * The result is wrapped in a Preguntas that also receives Globales.tiempo_por_pregunta. Only the
 * addition generator formats numbers with format_number_gp.
 */
package com.drasanex.subtraction;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;

public class GeneradorPreguntas {

	/**
	 * Each attempt draws addends uniformly from 1 to max_resultado and redraws all of them until
	 * their sum lies in [max_resultado/2, max_resultado]. Levels 1-5 use two addends and levels
	 * 6-10 use three. The method returns only after cuantas distinct expressions have been found.
	 */
	public static ArrayList<Preguntas> generar_preguntas_sumav2(int sub_nivel_id, int cuantas) {
		
		ArrayList<Preguntas> preguntas = new ArrayList<Preguntas>();
		ArrayList<String> preguntasAux = new ArrayList<String>();// para no repetirlas
		
		int i = 1;
		int max_resultado = 0;
		int cantidad_numeros = 0;
		int numero1 = 0;
		int numero2 = 0;
		int numero3 = 0;
		int numero4 = 0;
		String pregunta = "";

		System.out.println("SUB RECIBIDO:" + sub_nivel_id);
		switch (sub_nivel_id) {
		case 1:
			max_resultado = 10;
			cantidad_numeros = 2;
			break;
		case 2:
			max_resultado = 20;
			cantidad_numeros = 2;
			break;
		case 3:
			max_resultado = 40;
			cantidad_numeros = 2;
			break;
		case 4:
			max_resultado = 80;
			cantidad_numeros = 2;
			break;
		case 5:
			max_resultado = 200;
			cantidad_numeros = 2;
			break;
		case 6:
			max_resultado = 100;
			cantidad_numeros = 3;
			break;
		case 7:
			max_resultado = 200;
			cantidad_numeros = 3;
			break;
		case 8:
			max_resultado = 400;
			cantidad_numeros = 3;
			break;
		case 9:
			max_resultado = 800;
			cantidad_numeros = 3;
			break;
		case 10:
			max_resultado = 1400;
			cantidad_numeros = 3;
			break;
		default:				
			break;
		}	
		
		// Integer division: 10 gives 5 and 1400 gives 700, so every accepted sum falls in the
		// upper half of the level's range.
		int minimo = max_resultado/2;
		
		while (preguntasAux.size() < cuantas) {

			i++;
			numero1 = 0;
			numero2 = 0;
			numero3 = 0;
			numero4 = 0;
			ArrayList<Integer> numeros = new ArrayList<Integer>();
			
			// nextInt(max_resultado) plus 1 yields 1..max_resultado inclusive.
			numero1 = new Random().nextInt(max_resultado - 1 + 1) + 1;
			numero2 = new Random().nextInt(max_resultado - 1 + 1) + 1;
			if (cantidad_numeros == 3)
			{
				numero3 = new Random().nextInt(max_resultado - 1 + 1) + 1;
			}
			// numero3 stays 0 on two-addend levels, so the same sum test serves both. All addends
			// are redrawn together, not only one of them.
			while (numero1 + numero2 + numero3 > max_resultado || numero1 + numero2 + numero3 < minimo) {
				numero1 = new Random().nextInt(max_resultado - 1 + 1) + 1;
				numero2 = new Random().nextInt(max_resultado - 1 + 1) + 1;
				if (cantidad_numeros == 3)
					numero3 = new Random().nextInt(max_resultado - 1 + 1) + 1;
			}
			
			numeros.add(numero1);
			numeros.add(numero2);
			if (cantidad_numeros == 3)
				numeros.add(numero3);
			// The joined text is the key for repeats, so 3 + 4 and 4 + 3 count as different
			// questions.
			pregunta = TextUtils.join(" + ", numeros);			
			// A repeated expression produces no question, and the outer loop draws again.
			if (!preguntasAux.contains(pregunta)) {
				preguntasAux.add(pregunta);
				int solucion = numero1 + numero2 + numero3 + numero4;				
				// For 3 + 4 = 7 the candidates built below are 8, 6, 10, 4, 11, 3, 6, 6, 8, 4, 5,
				// 9. Every candidate is positive, because the sum minus any addend still leaves at
				// least one addend. As a result, format_number_gp adds no parentheses and the
				// parseInt calls below receive plain digits.
				ArrayList<String> respuestas = new ArrayList<String>();
				respuestas.add(format_number_gp(solucion + 1));
				respuestas.add(format_number_gp(solucion - 1));
				
				respuestas.add(format_number_gp(solucion + numero1));
				respuestas.add(format_number_gp(solucion - numero1));

				respuestas.add(format_number_gp(solucion + numero2));
				respuestas.add(format_number_gp(solucion - numero2));
				
				// solucion/numero1 is integer division, so this rounds the sum down to a multiple
				// of numero1; 7 and 3 give 6.
				respuestas.add(format_number_gp((int)Math.floor(solucion/numero1)*numero1));
				respuestas.add(format_number_gp(solucion - numero1/2));
				respuestas.add(format_number_gp(solucion + numero1/2));
				
				respuestas.add(format_number_gp((int)Math.floor(solucion/numero2)*numero2));
				respuestas.add(format_number_gp(solucion - numero2/2));
				respuestas.add(format_number_gp(solucion + numero2/2));								
								
				// Only the three-addend levels 6-10 add these five candidates, since numero3 is 0
				// otherwise.
				if (numero3 > 0)
				{
					respuestas.add(format_number_gp(solucion + numero3));
					respuestas.add(format_number_gp(solucion - numero3));
					
					respuestas.add(format_number_gp((int)Math.floor(solucion/numero3)*numero3));
					respuestas.add(format_number_gp(solucion - numero3/2));
					respuestas.add(format_number_gp(solucion + numero3/2));
					
				}
				
				if (numero4 > 0)
				{
					respuestas.add(format_number_gp(solucion + numero4));
					respuestas.add(format_number_gp(solucion - numero4));
					
					respuestas.add(format_number_gp((int)Math.floor(solucion/numero4)*numero4));
					respuestas.add(format_number_gp(solucion + 0));
					respuestas.add(format_number_gp(solucion + numero1/2));
					
				}
												
				// One nanoTime seed drives both shuffles for this question.
				long seed = System.nanoTime();
				Collections.shuffle(respuestas, new Random(seed));
				
				ArrayList<String> respuestasAux = new ArrayList<String>();
				// The correct answer goes in first, so contains() below already rejects candidates
				// equal to it, and the size check caps the list at four.
				respuestasAux.add(format_number_gp(solucion));
				
				for (int j = 0; j < respuestas.size(); j++)
				{	
					// Candidates equal to an addend are skipped, so with 3 + 4 = 7 the values 3
					// and 4 are excluded. The first three survivors in shuffled order become the
					// wrong options.
					if (!respuestasAux.contains(respuestas.get(j))
						&& (Integer.parseInt(respuestas.get(j).toString())) != numero1 
						&& (Integer.parseInt(respuestas.get(j).toString())) != numero2
						&& (Integer.parseInt(respuestas.get(j).toString())) != numero3
						&& (Integer.parseInt(respuestas.get(j).toString())) != numero4
						&& respuestasAux.size() < 4 
						&& respuestas.get(j).toString() != format_number_gp(solucion))
					{
						respuestasAux.add(respuestas.get(j));
					}
				}
				
				// si faltan opciones se completan con valores cercanos a la solucion
				if (respuestasAux.size() < 4)
				{
					// Fallback draws integers in [max(1, solucion - 10), solucion + 10], at most
					// 21 values. It rejects repeats, addends and the answer until four options
					// exist.
					while (respuestasAux.size() < 4)
					{
						int minimo_aux = Math.max(1, solucion - 10);
						int maximo_aux = solucion + 10;
						int aux_random = new Random().nextInt(maximo_aux - minimo_aux + 1) + minimo_aux;
						if (!respuestasAux.contains(Integer.toString(aux_random))
								&& aux_random != numero1 
								&& aux_random != numero2
								&& aux_random != numero3
								&& aux_random != numero4
								&& aux_random != solucion
							)
							respuestasAux.add(Integer.toString(aux_random));
					}
				}
				
				// Puts the correct answer at a seed-dependent position instead of always first.
				Collections.shuffle(respuestasAux, new Random(seed));
				
				// Ids are i + 1, with i counting every attempt, so ids increase but skip values
				// after discarded repeats. A question accepted on the very first attempt gets 3.
				Preguntas preguntaObj = new Preguntas(i + 1, pregunta , respuestasAux , format_number_gp(solucion), 0, Globales.tiempo_por_pregunta);
				preguntas.add(preguntaObj);
				
			}
		}
		
		return preguntas;
	}
	
	/**
	 * Draws the minuend numero1 from [min1, max1] and the subtrahend numero2 from [min2, max2]. On
	 * levels 1-8, pairs with numero1 < numero2 are redrawn, so results are zero or positive. On
	 * levels 9 and 10 both numbers share one range and only equal pairs are redrawn, so results
	 * are nonzero and may be negative.
	 */
	public static ArrayList<Preguntas> generar_preguntas_restav2(int sub_nivel_id, int cuantas) {
		ArrayList<Preguntas> preguntas = new ArrayList<Preguntas>();
		ArrayList<String> preguntasAux = new ArrayList<String>();// para no repetirlas
		
		int i = 1;
		
		int numero1 = 0;
		int numero2 = 0;
		String pregunta = "";
		int min1 = 0;
		int min2 = 0;
		int max1 = 0;
		int max2 = 0;
		boolean evitar_negativos = true;
		
		System.out.println("SUB RECIBIDO:" + sub_nivel_id);
		switch (sub_nivel_id) {
		case 1:
			min1 = 2;
			max1 = 10;
			min2 = 1;
			max2 = 2;									
			break;
		case 2:
			min1 = 5;
			max1 = 10;
			min2 = 1;
			max2 = 4;									
			break;
		case 3:
			min1 = 10;
			max1 = 20;
			min2 = 5;
			max2 = 10;									
			break;
		case 4:
			min1 = 20;
			max1 = 40;
			min2 = 10;
			max2 = 30;									
			break;
		case 5:
			min1 = 50;
			max1 = 100;
			min2 = 10;
			max2 = 40;									
			break;
		case 6:
			min1 = 100;
			max1 = 200;
			min2 = 50;
			max2 = 90;									
			break;
		case 7:
			min1 = 200;
			max1 = 400;
			min2 = 100;
			max2 = 190;									
			break;
		case 8:
			min1 = 400;
			max1 = 800;
			min2 = 200;
			max2 = 390;									
			break;
		case 9:
			min1 = 400;
			max1 = 1000;
			min2 = 400;
			max2 = 1000;									
			evitar_negativos = false;
			break;
		case 10:
			min1 = 1000;
			max1 = 1500;
			min2 = 1000;
			max2 = 1500;				
			evitar_negativos = false;
			break;
		default:				
			break;
		}
		
		while (preguntasAux.size() < cuantas) {
			i++;
			numero1 = 0;
			numero2 = 0;
			ArrayList<Integer> numeros = new ArrayList<Integer>();
			// Bounds are inclusive: level 3 gives numero1 in 10..20 and numero2 in 5..10.
			numero1 = new Random().nextInt(max1 - min1 + 1) + min1;
			numero2 = new Random().nextInt(max2 - min2 + 1) + min2;
			
			if (evitar_negativos)
			{
				// Only numero1 < numero2 is rejected, so level 1 can still produce 2 - 2 = 0.
				while (numero1 < numero2) {					
					numero1 = new Random().nextInt(max1 - min1 + 1) + min1;
					numero2 = new Random().nextInt(max2 - min2 + 1) + min2;
				} 
				
			} else
			{
				while (numero1 - numero2 == 0) {					
					numero1 = new Random().nextInt(max1 - min1 + 1) + min1;
					numero2 = new Random().nextInt(max2 - min2 + 1) + min2;
				} 
			}
			numeros.add(numero1);
			numeros.add(numero2);			
			
			pregunta = TextUtils.join(" - ", numeros);
			if (!preguntasAux.contains(pregunta)) {
				preguntasAux.add(pregunta);
				// For 15 - 7 = 8 the candidates built below are 9, 7, 23, -7, 15, 1, 24, -6, 16,
				// 2, 22, -8, 14, 0, 0, 1, 15, 7, 5, 11. The negative ones are dropped on this
				// level.
				int solucion = numero1 - numero2;				
				ArrayList<String> respuestas = new ArrayList<String>();

				// Unlike the addition generator, options and the answer use Integer.toString, so
				// negatives appear as -5 without parentheses.
				respuestas.add(Integer.toString(solucion + 1));
				respuestas.add(Integer.toString(solucion - 1));

				respuestas.add(Integer.toString(solucion + numero1));
				respuestas.add(Integer.toString(solucion - numero1));

				respuestas.add(Integer.toString(solucion + numero2));
				respuestas.add(Integer.toString(solucion - numero2));
								
				respuestas.add(Integer.toString(solucion + numero1 + 1));
				respuestas.add(Integer.toString(solucion - numero1 + 1));

				respuestas.add(Integer.toString(solucion + numero2 + 1));
				respuestas.add(Integer.toString(solucion - numero2 + 1));
				
				respuestas.add(Integer.toString(solucion + numero1 - 1));
				respuestas.add(Integer.toString(solucion - numero1 - 1));

				respuestas.add(Integer.toString(solucion + numero2 - 1));
				respuestas.add(Integer.toString(solucion - numero2 - 1));				
								
				// Integer division truncates toward zero, so a negative solucion of -7 with
				// numero1 4 gives -4.
				respuestas.add(Integer.toString((int)Math.floor(solucion/numero1)*numero1));				
				respuestas.add(Integer.toString(solucion - numero1/2));
				respuestas.add(Integer.toString(solucion + numero1/2));
				
				respuestas.add(Integer.toString((int)Math.floor(solucion/numero2)*numero2));
				respuestas.add(Integer.toString(solucion - numero2/2));
				respuestas.add(Integer.toString(solucion + numero2/2));								
									
				long seed = System.nanoTime();
				Collections.shuffle(respuestas, new Random(seed));
				
				ArrayList<String> respuestasAux = new ArrayList<String>();				
				// The answer is placed first, so contains() keeps it from reappearing. There is no
				// fill step, so the list ends with fewer than four options when fewer than three
				// distinct usable candidates exist.
				respuestasAux.add(Integer.toString(solucion));
						
				for (int j = 0; j < respuestas.size(); j++)
				{
					// With evitar_negativos set, negative candidates are dropped. Levels 9 and 10
					// keep them.
					if (!evitar_negativos || Integer.parseInt(respuestas.get(j).toString()) >= 0)					
					{
						if (sub_nivel_id < 5)
						{
							respuestas.set(j, Integer.toString(Math.abs(Integer.parseInt(respuestas.get(j).toString()))));
						}
					
						if (!respuestasAux.contains(respuestas.get(j)) 
							&& respuestasAux.size() < 4 
							&& respuestas.get(j).toString() != Integer.toString(solucion))
						{
							respuestasAux.add(respuestas.get(j));
						}
					}
				}				
				
				Collections.shuffle(respuestasAux, new Random(seed));
				
				// Ids follow the same i + 1 scheme as the addition generator.
				Preguntas preguntaObj = new Preguntas(i + 1, pregunta , respuestasAux , Integer.toString(solucion), 0, Globales.tiempo_por_pregunta);
				preguntas.add(preguntaObj);
				
			}
		}
		
		
		return preguntas;
	}
	
	/**
	 * Builds three-term chains n1 ± n2 ± n3, each operand in 1..max_resultado and each operator a
	 * coin flip where true means +. Levels 1-7 redraw until the result lies in 0..max_resultado
	 * and n1 >= n2. Levels 8-10 only cap the result at max_resultado, so results may be negative.
	 */
	public static ArrayList<Preguntas> generar_preguntas_suma_resta_combinadosv2(int sub_nivel_id, int cuantas) {		
		ArrayList<Preguntas> preguntas = new ArrayList<Preguntas>();
		ArrayList<String> preguntasAux = new ArrayList<String>();// para no repetirlas
		
		int i = 1;		
		int numero1;
		int numero2;
		int numero3;
		int max_resultado = 0;
		int cantidad_numeros = 0;
		boolean evitar_negativos = true;
		boolean permite_resultados_negativos = false;
		System.out.println("SUB RECIBIDO:" + sub_nivel_id);
		switch (sub_nivel_id) {
		case 1:
			max_resultado = 10;
			cantidad_numeros = 3;
			break;
		case 2:
			max_resultado = 20;
			cantidad_numeros = 3;
			break;
		case 3:
			max_resultado = 30;
			cantidad_numeros = 3;
			break;
		case 4:
			max_resultado = 50;
			cantidad_numeros = 3;
			break;
		case 5:
			max_resultado = 70;			
			cantidad_numeros = 3;
			break;
		case 6:
			max_resultado = 100;			
			cantidad_numeros = 3;
			break;
		case 7:
			max_resultado = 150;
			cantidad_numeros = 3;
			break;
		case 8:
			max_resultado = 150;
			cantidad_numeros = 3;
			evitar_negativos = false;
			permite_resultados_negativos = true;
			break;
		case 9:
			max_resultado = 500;
			cantidad_numeros = 3;
			evitar_negativos = false;
			permite_resultados_negativos = true;
			break;
		case 10:
			max_resultado = 800;
			cantidad_numeros = 3;
			evitar_negativos = false;
			permite_resultados_negativos = true;
			break;
		default:				
			break;
		}
		
		while (preguntasAux.size() < cuantas) {						
			i++;
			int resultado = 0;
			numero1 = 0;
			numero2 = 0;
			numero3 = 0;
			boolean operador1 = false;
			boolean operador2 = false;
			String pregunta = "";
			ArrayList<Integer> numeros = new ArrayList<Integer>();
			int minimo = 1;
			int max1 = max_resultado;
			numero1 = new Random().nextInt(max1 - minimo + 1) + minimo;
			numero2 = new Random().nextInt(max1 - minimo + 1) + minimo;
			if (cantidad_numeros == 3)
			{
				numero3 = new Random().nextInt(max1 - minimo + 1) + minimo;
			}
			
			operador1 = new Random().nextBoolean();
			operador2 = new Random().nextBoolean();
			
			pregunta = "" + numero1 + " " + (operador1?"+":"-") + " " + numero2 + " " + (operador2?"+":"-") + " " + numero3;
			// Evaluated left to right, so 7 - 3 + 5 gives 9.
			resultado = numero1 + (operador1?numero2:-numero2) + (operador2?numero3:-numero3);			
			
			boolean no_sirve = false;
			if (!permite_resultados_negativos)
			{
				// This tests n1 - n2 whatever operador1 is, so on levels 1-7 the chain 3 + 8 - 2 =
				// 9 is still rejected because 3 < 8.
				if ((numero1 - numero2) < 0)
				{
					no_sirve = true;
				} 
			}
			if (permite_resultados_negativos)
			{
				// On levels 8-10 no_sirve starts and stays false, so only a result above
				// max_resultado triggers a redraw.
				while (resultado > max_resultado || no_sirve) {
					numero1 = new Random().nextInt(max1 - minimo + 1) + minimo;
					numero2 = new Random().nextInt(max1 - minimo + 1) + minimo;
					if (cantidad_numeros == 3)
					{
						numero3 = new Random().nextInt(max1 - minimo + 1) + minimo;
					}
					
					operador1 = new Random().nextBoolean();
					operador2 = new Random().nextBoolean();
					
					no_sirve = false;
					if (!permite_resultados_negativos)
					{
						if ((numero1 - numero2) < 0)
						{
							no_sirve = true;
						} 
					}
					
					pregunta = "" + numero1 + " " + (operador1?"+":"-") + " " + numero2 + " " + (operador2?"+":"-") + " " + numero3;
					resultado = numero1 + (operador1?numero2:-numero2) + (operador2?numero3:-numero3);
				}
			} else
			{
				// For level 1 (max 10), 7 - 3 + 5 = 9 passes, while 9 + 4 - 1 = 12 is redrawn for
				// exceeding 10.
				while (resultado < 0 || resultado > max_resultado  || no_sirve) {
					numero1 = new Random().nextInt(max1 - minimo + 1) + minimo;
					numero2 = new Random().nextInt(max1 - minimo + 1) + minimo;
					if (cantidad_numeros == 3)
					{
						numero3 = new Random().nextInt(max1 - minimo + 1) + minimo;
					}
					
					operador1 = new Random().nextBoolean();
					operador2 = new Random().nextBoolean();
					
					no_sirve = false;
					if (!permite_resultados_negativos)
					{
						if ((numero1 - numero2) < 0)
						{
							no_sirve = true;
						} 
					}
					
					pregunta = "" + numero1 + " " + (operador1?"+":"-") + " " + numero2 + " " + (operador2?"+":"-") + " " + numero3;
					resultado = numero1 + (operador1?numero2:-numero2) + (operador2?numero3:-numero3);
				}				
			} 
			
			numeros.add(numero1);
			numeros.add(numero2);
			if (cantidad_numeros == 3)
				numeros.add(numero3);			
			
			ArrayList<String> respuestas = new ArrayList<String>();
			
			// Wrong options are drawn from 0 (or from resultado-5, when that is lower) to resultado+4,
			// excluding the result itself; negatives are dropped while evitar_negativos is set, so
			// sub-levels 1-7 draw from 0 to resultado+4. Repeated values are removed below by the
			// LinkedHashSet, which keeps draw order.
			int minimo_respuesta = Math.min(0, resultado - 5);
			while (respuestas.size() < 50) {
				// The bound and offset give exactly minimo_respuesta..resultado + 4, so a
				// resultado of -20 on levels 8-10 yields -25..-16.
				int aux_random = new Random().nextInt(resultado + 5 - minimo_respuesta) + minimo_respuesta;
				if (evitar_negativos && aux_random < 0)
				{
					continue;
				}								
				if (!respuestas.contains(aux_random) 
						&& aux_random != resultado) 
				{					
					respuestas.add("" + aux_random);
				}
			}			
			
			// A repeated expression is discarded, and the outer loop draws a new question.
			if (!preguntasAux.contains(pregunta)) 
			{
				preguntasAux.add(pregunta);
				
				LinkedHashSet<String> lhs = new LinkedHashSet<String>();
				lhs.addAll(respuestas);
	
				respuestas.clear();
				respuestas.addAll(lhs);
			
				long seed = System.nanoTime();
				Collections.shuffle(respuestas, new Random(seed));

				ArrayList<String> respuestasAux = new ArrayList<String>();
				// After deduplication and shuffling, the first three distinct wrong values become
				// the options and the result is appended, giving four.
				for (int s=0; s<=2; s++)
				{
					respuestasAux.add(respuestas.get(s));					
				}				
				respuestasAux.add(""+resultado);
				
				Collections.shuffle(respuestasAux, new Random(seed));
								
				// The answer string uses plain concatenation, matching how the options were
				// written.
				Preguntas preguntaObj = new Preguntas((i + 1), pregunta, respuestasAux, ""+resultado, 0, Globales.tiempo_por_pregunta);
				preguntas.add(preguntaObj);				
			}
			
			
		}
		return preguntas;
	}
	
	/**
	 * Wraps negatives in parentheses, so -4 becomes (-4), while 0 and positives stay plain digits
	 * such as 12.
	 */
	public static String format_number_gp(int num)
	{
		if (num < 0)
		{
			return "(" + num + ")";
		}
		return Integer.toString(num);
	}
	
}
